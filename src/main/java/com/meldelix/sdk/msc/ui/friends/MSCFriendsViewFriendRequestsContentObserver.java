/*
 * When the observed request data changes, it rebuilds the list header's request-friends cursor and
 * then redraws the header from its cursors. Both steps run inside one posted runnable, so they
 * always happen in that order.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observer for request data; the header refresh is posted to the header view so it runs on that
 * view's thread.
 */
class MSCFriendsViewFriendRequestsContentObserver extends ContentObserver
{
  final MSCFriendsView friendsView;

  MSCFriendsViewFriendRequestsContentObserver(MSCFriendsView friendsView, Handler handler)
  {
    super(handler);
    this.friendsView = friendsView;
  }

  public void onChange(boolean selfChange)
  {
    this.friendsView.mListHeaderView.post(new Runnable()
    {
      public void run()
      {
        friendsView.updateListHeaderRequestFriendsCursor();
        friendsView.mListHeaderView.refreshContentFromCursors();
      }
    });
  }
}
