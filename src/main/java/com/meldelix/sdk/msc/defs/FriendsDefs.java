/*
 * Defines the column names, MIME types and content Uris for seven friend-related tables served by
 * FriendsProvider. Each nested class pairs one table's column-name strings with a dir/item MIME
 * type pair and a static getContentUri. That method builds the Uri from the provider authority and
 * a path segment on its first call, then caches it. Callers use these constants in ContentResolver
 * queries and cursor lookups, so the strings here must match the column names the provider and
 * database actually use.
 */
package com.meldelix.sdk.msc.defs;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldelix.sdk.msc.providers.FriendsProvider;

public class FriendsDefs {

	// Not instantiable
	private FriendsDefs() {
	}

	/**
	 * Columns of the friends table. The private constructor below keeps the class a pure constant
	 * holder.
	 */
	public static final class FriendColumns implements BaseColumns {
		private FriendColumns() {
		}

		/**
		 * The value equals BaseColumns._ID ("_id"), the column name Android cursor adapters look
		 * for. Renaming it would break any adapter bound to a cursor from this table.
		 */
		public static final String ID = "_id";
		public static final String ZID = "zid";
		public static final String SNID = "snid";
		public static final String SNUID = "snuid";
		public static final String TIMESTAMP = "timestamp";
		public static final String USER_NAME = "username";
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String IMAGE = "image";
		public static final String IMAGE_SQUARE = "imageSquare";
		public static final String BIRTHDAY = "birthday";
		public static final String GENDER = "gender";
		public static final String LOCATION = "location";
		public static final String LAST_UPDATE = "lastUpdate";
		public static final String IMAGE_ID = "imageId";
		public static final String TEXT_LOCK = "textLock";
		public static final String IMAGE_LOCK = "imageLock";
		public static final String PRIVACY = "privacy";

		/**
		 * The vnd.android.cursor.dir prefix marks a result of many rows, and the
		 * vnd.android.cursor.item prefix marks a single row. The subtype "friends" matches the
		 * path segment used in getContentUri below.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friends";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friends";

		/**
		 * Volatile, so a Uri stored by one thread is visible to other threads reading the field.
		 */
		private volatile static Uri mContentUri = null;

		/**
		 * Builds the Uri from FriendsProvider.getAuthority() and the path "friends" on the first
		 * call, then returns the stored object. The authority read on that first call stays in
		 * effect for the life of the class. Two threads that both see null each build and store a
		 * Uri, and the last write is the one kept.
		 */
		public static Uri getContentUri() {
			if (mContentUri == null) {
				mContentUri = DefsUtil.createUri(FriendsProvider.getAuthority(), "friends");
			}
			return mContentUri;
		}
	}

	/**
	 * Per-friend, per-game play record: zid and gid identify the row, and the remaining columns
	 * hold counts.
	 */
	public static final class FriendPlayHistoryColumns implements BaseColumns {
		private FriendPlayHistoryColumns() {
		}

		public static final String ID = "_id";
		public static final String ZID = "zid";
		/**
		 * This table uses "gid", while GameRecordsDefs and GamesDefs use "gmid" under the same
		 * constant name. Column strings therefore cannot be copied from one table's definitions to
		 * another's.
		 */
		public static final String GAME_ID = "gid";
		public static final String TOTAL = "total";
		public static final String WINS = "wins";
		public static final String DRAWS = "draws";
		public static final String LOSSES = "losses";
		public static final String DAYS = "days";
		public static final String PLAY_COUNT_TOTAL = "totalplaycount";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendplayhistory";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendplayhistory";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				mContentUri = DefsUtil.createUri(FriendsProvider.getAuthority(), "friendplayhistory");
			}
			return mContentUri;
		}
	}

	/**
	 * Holds one last-play-time value ("lpt") for each zid and gid pair.
	 */
	public static final class FriendPlayTimeColumns implements BaseColumns {
		private FriendPlayTimeColumns() {
		}

		public static final String ID = "_id";
		public static final String ZID = "zid";
		public static final String GAME_ID = "gid";
		public static final String LAST_PLAY_TIME = "lpt";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendplaytime";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendplaytime";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				mContentUri = DefsUtil.createUri(FriendsProvider.getAuthority(), "friendplaytime");
			}
			return mContentUri;
		}
	}

	/**
	 * Records an invited friend as a zid with a timestamp.
	 */
	public static final class FriendInvitedColumns implements BaseColumns {
		private FriendInvitedColumns() {
		}

		public static final String ID = "_id";
		public static final String ZID = "zid";
		public static final String TIMESTAMP = "timestamp";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendinvited";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendinvited";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				mContentUri = DefsUtil.createUri(FriendsProvider.getAuthority(), "friendinvited");
			}
			return mContentUri;
		}
	}

	/**
	 * The same eighteen column names as FriendColumns, plus IGNORED, for nineteen in all. The
	 * shared names have identical string values, so projections built from FriendColumns also work
	 * here, as long as they don't need IGNORED.
	 */
	public static final class FriendRequestsColumns implements BaseColumns {
		private FriendRequestsColumns() {
		}

		public static final String ID = "_id";
		public static final String ZID = "zid";
		public static final String SNID = "snid";
		public static final String SNUID = "snuid";
		public static final String TIMESTAMP = "timestamp";
		public static final String USER_NAME = "username";
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String IMAGE = "image";
		public static final String IMAGE_SQUARE = "imageSquare";
		public static final String BIRTHDAY = "birthday";
		public static final String GENDER = "gender";
		public static final String LOCATION = "location";
		public static final String LAST_UPDATE = "lastUpdate";
		public static final String IMAGE_ID = "imageId";
		public static final String TEXT_LOCK = "textLock";
		public static final String IMAGE_LOCK = "imageLock";
		public static final String PRIVACY = "privacy";
		/**
		 * Exists only in the requests and suggested tables, not in the friends table.
		 */
		public static final String IGNORED = "ignored";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendrequests";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendrequests";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				mContentUri = DefsUtil.createUri(FriendsProvider.getAuthority(), "friendrequests");
			}
			return mContentUri;
		}
	}

	/**
	 * Same column set and string values as FriendRequestsColumns. Only the MIME subtype and the
	 * Uri path "friendssuggested" tell the two tables apart.
	 */
	public static final class FriendsSuggestedColumns implements BaseColumns {
		private FriendsSuggestedColumns() {
		}

		public static final String ID = "_id";
		public static final String ZID = "zid";
		public static final String SNID = "snid";
		public static final String SNUID = "snuid";
		public static final String TIMESTAMP = "timestamp";
		public static final String USER_NAME = "username";
		public static final String FIRST_NAME = "firstName";
		public static final String LAST_NAME = "lastName";
		public static final String IMAGE = "image";
		public static final String IMAGE_SQUARE = "imageSquare";
		public static final String BIRTHDAY = "birthday";
		public static final String GENDER = "gender";
		public static final String LOCATION = "location";
		public static final String LAST_UPDATE = "lastUpdate";
		public static final String IMAGE_ID = "imageId";
		public static final String TEXT_LOCK = "textLock";
		public static final String IMAGE_LOCK = "imageLock";
		public static final String PRIVACY = "privacy";
		public static final String IGNORED = "ignored";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendssuggested";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendssuggested";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				mContentUri = DefsUtil.createUri(FriendsProvider.getAuthority(), "friendssuggested");
			}
			return mContentUri;
		}
	}

	/**
	 * Maps a zid to a mapped zid, snid and snuid triple.
	 */
	public static final class FriendSnidMappingColumns implements BaseColumns {
		private FriendSnidMappingColumns() {
		}

		public static final String ID = "_id";
		public static final String ZID = "zid";
		public static final String MAPPED_ZID = "mappedzid";
		public static final String MAPPED_SNID = "mappedsnid";
		public static final String MAPPED_SNUID = "mappedsnuid";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.friendsnidmapping";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.friendsnidmapping";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				// Follows the same build-once pattern as the other tables. The path segment
				// matches the MIME subtype.
				mContentUri = DefsUtil.createUri(FriendsProvider.getAuthority(), "friendsnidmapping");
			}
			return mContentUri;
		}
	}
}
