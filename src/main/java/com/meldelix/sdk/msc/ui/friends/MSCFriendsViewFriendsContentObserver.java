/*
 * Every change, including a self change, posts a no-argument refreshFriendsAllList onto the
 * friends view, so the reload runs on the view's thread rather than on the observer's handler.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observer for the friends data; any change posts a full list reload onto the view.
 */
class MSCFriendsViewFriendsContentObserver extends ContentObserver
{
  final MSCFriendsView friendsView;

  MSCFriendsViewFriendsContentObserver(MSCFriendsView friendsView, Handler handler)
  {
    super(handler);
    this.friendsView = friendsView;
  }

  public void onChange(boolean selfChange)
  {
    this.friendsView.post(new Runnable()
    {
      public void run()
      {
        friendsView.refreshFriendsAllList();
      }
    });
  }
}
