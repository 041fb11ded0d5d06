/*
 * Turns any change to suggested-friend data into a runnable posted to the list header view. There,
 * the suggested cursor is rebuilt before the header redraws from its cursors, so the redraw sees
 * the new cursor. The selfChange flag is ignored.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observer for suggested-friend data; it rebuilds only the header's suggested cursor, then redraws
 * the header.
 */
class MSCFriendsViewSuggestedFriendsContentObserver extends ContentObserver
{
  final MSCFriendsView friendsView;

  MSCFriendsViewSuggestedFriendsContentObserver(MSCFriendsView friendsView, Handler handler)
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
        friendsView.updateListHeaderSuggestedFriendsCursor();
        friendsView.mListHeaderView.refreshContentFromCursors();
      }
    });
  }
}
