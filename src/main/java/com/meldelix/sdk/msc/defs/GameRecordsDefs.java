/*
 * Defines the game statistics table served by GameRecordsProvider: its column names, MIME types
 * and a Uri that is built once and cached. The stats are keyed by network ids, game, player and
 * opponent.
 */
package com.meldelix.sdk.msc.defs;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldelix.sdk.msc.providers.GameRecordsProvider;

public class GameRecordsDefs {

	public static final class GameStatsColumns implements BaseColumns {
		private GameStatsColumns() {
		}

		public static final String ID = "_id";
		public static final String SNID = "snid";
		public static final String SNUID = "snuid";
		/**
		 * "gmid" matches GamesDefs but not the "gid" used in FriendsDefs.
		 */
		public static final String GAME_ID = "gmid";
		public static final String ZID = "zid";
		public static final String OPPONENTZID = "targetzid";
		public static final String LOCALE = "locale";
		public static final String ANDROID_VERSION = "androidversion";
		public static final String GAMES = "games";
		public static final String WINS = "wins";
		public static final String DRAWS = "draws";
		public static final String LOSSES = "losses";
		public static final String DAYS = "days";
		/**
		 * The constant is named TIMESTAMP, but the column string is "lastTS". Queries must use the
		 * constant, not the word "timestamp".
		 */
		public static final String TIMESTAMP = "lastTS";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.sdk.msc.gamestats";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.sdk.msc.gamestats";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				// The Uri is built from GameRecordsProvider's authority on the first call and
				// cached, so later authority changes are not picked up.
				mContentUri = DefsUtil.createUri(GameRecordsProvider.getAuthority(), "gamestats");
			}
			return mContentUri;
		}
	}
}
