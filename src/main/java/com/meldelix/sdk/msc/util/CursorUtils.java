/*
 * Detaches an observer from a cursor and closes it; when an activity is given, it first stops that
 * activity managing the cursor. A null cursor is ignored.
 */
package com.meldelix.sdk.msc.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;

public final class CursorUtils
{
  public static void unregisterObserverAndClose(Cursor cursor, ContentObserver observer, Activity activity)
  {
    if (cursor != null)
    {
      cursor.unregisterContentObserver(observer);
      if (activity == null)
      {
        cursor.close();
      }
      else
      {
        activity.stopManagingCursor(cursor);
        cursor.close();
      }
    }
  }
}
