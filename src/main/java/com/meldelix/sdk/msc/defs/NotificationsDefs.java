/*
 * Defines the stored-notifications table served by NotificationsProvider. It holds column names, a
 * fixed full projection, MIME types and a content Uri built on first use and cached. Each row
 * keeps a notification's id, tag, icon, texts, times, template id and a bundle column.
 */
package com.meldelix.sdk.msc.defs;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldelix.sdk.msc.providers.NotificationsProvider;

public class NotificationsDefs {

	public static final class ContentColumns implements BaseColumns {
		private ContentColumns() {
		}

		public static final String ID = "_id";
		/**
		 * A separate column from the row key ID ("_id"), so one table can hold the notification id
		 * apart from the row id.
		 */
		public static final String NOTIFICATION_ID = "notif_id";
		public static final String TAG = "tag";
		public static final String ICON_ID = "icon_id";
		public static final String TITLE_TEXT = "title_text";
		public static final String CONTENT_TEXT = "content_text";
		public static final String TIME_MILLIS = "time_millis";
		public static final String CREATION_TIME_MILLIS = "creation_time_millis";
		public static final String TEMPLATE_ID = "template_id";
		/**
		 * Last of the ten columns. projectionFields lists each column, and its order fixes cursor
		 * positions, for example ID at index 0 and BUNDLE at index 9, so a new column belongs in
		 * both places.
		 */
		public static final String BUNDLE = "bundle";

		// All columns, in a fixed order for query projections
	 	public static final String[] projectionFields = {
		 	ID,
		 	NOTIFICATION_ID,
		 	TAG,
		 	ICON_ID,
		 	TITLE_TEXT,
		 	CONTENT_TEXT,
		 	TIME_MILLIS,
		 	CREATION_TIME_MILLIS,
		 	TEMPLATE_ID,
		 	BUNDLE
		};

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.meldelix.msc.Notifications";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.meldelix.msc.Notifications";

		private volatile static Uri mContentUri = null;

		public static Uri getContentUri() {
			if (mContentUri == null) {
				// Uses the path "content" under NotificationsProvider's authority. The result is
				// cached after the first call.
				mContentUri = DefsUtil.createUri(NotificationsProvider.getAuthority(), "content");
			}
			return mContentUri;
		}
	}	
}
