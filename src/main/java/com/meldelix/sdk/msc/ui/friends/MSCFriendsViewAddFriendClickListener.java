/*
 * Click handler for an add-friends control in the friends view. When the view's tag holds cell
 * data, it logs an add_friends click at that cell's list position; in every case it then forwards
 * the view to the delegate.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

import com.meldelix.sdk.msc.MSCFriendCellHelper$FriendsCellData;

class MSCFriendsViewAddFriendClickListener
  implements View.OnClickListener
{
  final MSCFriendsView friendsView;

  MSCFriendsViewAddFriendClickListener(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public void onClick(View view)
  {
    // Tracking is sent only when the tag carries cell data; the delegate is called either way.
    if ((view.getTag() instanceof MSCFriendCellHelper$FriendsCellData))
    {
      MSCFriendCellHelper$FriendsCellData cellData = (MSCFriendCellHelper$FriendsCellData)view.getTag();
      this.friendsView.ztrackClick("add_friends", "alphabetical", cellData.mListPosition);
    }
    this.friendsView.mDelegate.onAddFriendsClicked(view);
  }
}
