package com.meldelix.sdk.msc.util;

/**
 * Reruns the Facebook friends fetch on a worker thread for its observer.
 */
class FacebookFriendsRefreshTask
  implements Runnable
{
  final FacebookFriendsObserver observer;
  
  FacebookFriendsRefreshTask(FacebookFriendsObserver paramFacebookFriendsObserver)
  {
    this.observer = paramFacebookFriendsObserver;
  }
  
  public void run()
  {
    AutoFrienderHelper.doFacebookFriendsFetch();
  }
}
