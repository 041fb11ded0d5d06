/*
 * Runnable that restarts the auto-friend pipeline at the suggested-friends fetch, which then runs
 * the intersection.
 */
package com.meldelix.sdk.msc.util;

class SuggestedFriendsRefreshTask
  implements Runnable
{
  final SuggestedFriendsObserver observer;
  
  SuggestedFriendsRefreshTask(SuggestedFriendsObserver observer)
  {
    this.observer = observer;
  }
  
  public void run()
  {
    AutoFrienderHelper.doSuggestedFriendsFetch();
  }
}
