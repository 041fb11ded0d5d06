/*
 * Runnable that restarts the auto-friend pipeline at the Facebook-friends fetch, which then
 * continues to the later steps.
 */
package com.meldelix.sdk.msc.util;

class FacebookFriendsRefreshTask
  implements Runnable
{
  final FacebookFriendsObserver observer;
  
  FacebookFriendsRefreshTask(FacebookFriendsObserver observer)
  {
    this.observer = observer;
  }
  
  public void run()
  {
    AutoFrienderHelper.doFacebookFriendsFetch();
  }
}
