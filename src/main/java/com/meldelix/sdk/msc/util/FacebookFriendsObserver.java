/*
 * When the Facebook-friends cursor changes, reruns AutoFrienderHelper's Facebook fetch on a new
 * thread.
 */
package com.meldelix.sdk.msc.util;

import android.database.ContentObserver;
import android.os.Handler;

final class FacebookFriendsObserver
  extends ContentObserver
{
  FacebookFriendsObserver(Handler handler)
  {
    super(handler);
  }
  
  public void onChange(boolean selfChange)
  {
    new Thread(new FacebookFriendsRefreshTask(this)).start();
  }
}
