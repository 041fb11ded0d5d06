/*
 * Defines two tables served by GamesProvider: per-locale game content and a package-to-game
 * mapping. Each class supplies column names, MIME types and a lazily built, cached content Uri.
 * Both tables share one authority and differ only by path segment.
 */
package com.meldelix.sdk.msc.defs;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldelix.sdk.msc.providers.GamesProvider;

public class GamesDefs {

	/**
	 * Game listing rows, keyed by game id and locale, with text, URLs, rating and an Android
	 * version column.
	 */
	public static final class ContentColumns implements BaseColumns {
		private ContentColumns() {
		}

		public static final String ID = "_id";
		public static final String GAME_ID = "gmid";
		public static final String LOCALE = "locale";
		public static final String NAME = "name";
		public static final String SHORT_NAME = "sname";
		public static final String STATUS = "status";
		public static final String DESCRIPTION = "desc";
		public static final String SHORT_DESCRIPTION = "sdesc";
		public static final String LONG_DESCRIPTION = "ldesc";
		public static final String URL = "url";
		public static final String PLAY_URL = "playurl";
		public static final String ICON_URL = "iconurl";
		public static final String ANDROID_VERSION = "androidversion";
		public static final String RATING = "rat";
		public static final String MDT = "mdt";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.msc.Games";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.msc.Games";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				// The path "content" also appears in NotificationsDefs and ProfilesDefs. Those
				// Uris stay distinct only because each uses its own provider authority.
				mContentUri = DefsUtil.createUri(GamesProvider.getAuthority(), "content");
			}
			return mContentUri;
		}
	}

	/**
	 * Links a package id ("pkid") to a game id ("gmid").
	 */
	public static final class LaunchIdsColumns implements BaseColumns {
		private LaunchIdsColumns() {
		}

		public static final String ID = "_id";
		public static final String PACKAGE_ID = "pkid";
		public static final String GAME_ID = "gmid";

		/**
		 * These are identical strings to ContentColumns' MIME types. Only the Uri path
		 * ("launchids" versus "content") distinguishes this table.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.msc.Games";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.msc.Games";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				mContentUri = DefsUtil.createUri(GamesProvider.getAuthority(), "launchids");
			}
			return mContentUri;
		}
	}
}
