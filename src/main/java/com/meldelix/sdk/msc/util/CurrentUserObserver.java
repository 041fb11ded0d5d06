/*
 * When the current-user cursor changes, reruns AutoFrienderHelper's current-user lookup on a new
 * thread.
 */
package com.meldelix.sdk.msc.util;

import android.database.ContentObserver;
import android.os.Handler;

final class CurrentUserObserver
  extends ContentObserver
{
  CurrentUserObserver(Handler handler)
  {
    super(handler);
  }
  
  public void onChange(boolean selfChange)
  {
    new Thread(new CurrentUserRefreshTask(this)).start();
  }
}
