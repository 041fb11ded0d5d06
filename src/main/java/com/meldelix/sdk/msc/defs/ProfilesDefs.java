/*
 * Defines the profile table served by ProfilesProvider: its column names, MIME types and a content
 * Uri created on first request and cached. Rows hold a player's zid, network id, names, image,
 * location, contact and privacy fields.
 */
package com.meldelix.sdk.msc.defs;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldelix.sdk.msc.providers.ProfilesProvider;

public class ProfilesDefs {

	public static final class ContentColumns implements BaseColumns {
		private ContentColumns() {
		}

		public static final String ID = "_id";
		public static final String ZID = "zid";
		/**
		 * Identifies the player on the network named by PLAYER_NETWORK. These two fields take the
		 * place of the snid/snuid pair used in FriendsDefs.
		 */
		public static final String PLAYER_ID = "playerId";
		public static final String PLAYER_NETWORK = "playerNetwork";
		public static final String USER_NAME = "username";
		/**
		 * These are lowercase "firstname" and "lastname", whereas FriendsDefs uses "firstName" and
		 * "lastName". Column strings differ by case between the two tables.
		 */
		public static final String FIRST_NAME = "firstname";
		public static final String LAST_NAME = "lastname";
		public static final String IMAGE = "image";
		public static final String LOCATION = "location";
		public static final String LOCATION_NAME = "locationName";
		public static final String BIRTHDAY = "birthday";
		public static final String GENDER = "gender";
		public static final String PHONE = "phone";
		public static final String LAST_UPDATE = "lastUpdate";
		public static final String IMAGE_ID = "imageId";
		public static final String TEXT_LOCK = "textLock";
		public static final String IMAGE_LOCK = "imageLock";
		public static final String PRIVACY = "privacy";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.msc.Profile";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.msc.Profile";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				// Built from ProfilesProvider's authority and the path "content" on the first
				// call. Later calls return the same cached object.
				mContentUri = DefsUtil.createUri(ProfilesProvider.getAuthority(), "content");
			}
			return mContentUri;
		}
	}
}
