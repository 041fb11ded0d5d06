package com.meldelix.sdk.msc.util;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reruns the suggested friends step on a new thread once the pending update changes the cursor.
 */
final class SuggestedFriendsObserver
  extends ContentObserver
{
  SuggestedFriendsObserver(Handler paramHandler)
  {
    super(paramHandler);
  }
  
  public void onChange(boolean paramBoolean)
  {
    new Thread(new SuggestedFriendsRefreshTask(this)).start();
  }
}
