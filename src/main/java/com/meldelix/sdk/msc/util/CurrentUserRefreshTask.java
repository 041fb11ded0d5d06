/*
 * Runnable that restarts the auto-friend pipeline at the current-user lookup step.
 */
package com.meldelix.sdk.msc.util;

class CurrentUserRefreshTask
  implements Runnable
{
  final CurrentUserObserver observer;
  
  CurrentUserRefreshTask(CurrentUserObserver observer)
  {
    this.observer = observer;
  }
  
  public void run()
  {
    AutoFrienderHelper.getCurrentUser();
  }
}
