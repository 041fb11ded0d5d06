package com.meldelix.sdk.msc.util;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reruns the Facebook friends step on a new thread once the pending update changes the cursor.
 */
final class FacebookFriendsObserver
  extends ContentObserver
{
  FacebookFriendsObserver(Handler paramHandler)
  {
    super(paramHandler);
  }
  
  public void onChange(boolean paramBoolean)
  {
    new Thread(new FacebookFriendsRefreshTask(this)).start();
  }
}
