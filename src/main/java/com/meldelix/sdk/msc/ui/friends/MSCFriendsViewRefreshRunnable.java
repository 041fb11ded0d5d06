/*
 * Holds only the view, so each run reloads with whatever state the view has at the moment it runs.
 */
package com.meldelix.sdk.msc.ui.friends;

/**
 * Runnable that reloads the friends list using the view's current settings.
 */
class MSCFriendsViewRefreshRunnable
  implements Runnable
{
  final MSCFriendsView friendsView;

  MSCFriendsViewRefreshRunnable(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public void run()
  {
    this.friendsView.refreshFriendsAllList();
  }
}
