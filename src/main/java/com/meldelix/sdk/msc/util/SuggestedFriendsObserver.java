/*
 * When the suggested-friends cursor changes, reruns AutoFrienderHelper's suggested-friends fetch
 * on a new thread.
 */
package com.meldelix.sdk.msc.util;

import android.database.ContentObserver;
import android.os.Handler;

final class SuggestedFriendsObserver
  extends ContentObserver
{
  SuggestedFriendsObserver(Handler handler)
  {
    super(handler);
  }
  
  public void onChange(boolean selfChange)
  {
    new Thread(new SuggestedFriendsRefreshTask(this)).start();
  }
}
