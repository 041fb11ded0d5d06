package com.meldelix.sdk.msc.ui.friends;

/**
 * Runnable that reloads the friends list using the view's current settings.
 */
class MSCFriendsViewClosure11
  implements Runnable
{
  final MSCFriendsView friendsView;

  MSCFriendsViewClosure11(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public void run()
  {
    this.friendsView.refreshFriendsAllList();
  }
}
