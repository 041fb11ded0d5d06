package com.meldelix.sdk.msc.util;

/**
 * Reruns the suggested friends fetch on a worker thread for its observer.
 */
class SuggestedFriendsRefreshTask
  implements Runnable
{
  final SuggestedFriendsObserver observer;
  
  SuggestedFriendsRefreshTask(SuggestedFriendsObserver paramSuggestedFriendsObserver)
  {
    this.observer = paramSuggestedFriendsObserver;
  }
  
  public void run()
  {
    AutoFrienderHelper.doSuggestedFriendsFetch();
  }
}
