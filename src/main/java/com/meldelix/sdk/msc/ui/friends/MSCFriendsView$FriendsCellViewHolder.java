/*
 * Holds a list cell's header and separator groups, linked to the friends view that created it.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.ViewGroup;

class MSCFriendsView$FriendsCellViewHolder
{
  public ViewGroup mCellHeader;
  public ViewGroup mCellSeparator;
  final MSCFriendsView friendsView;

  MSCFriendsView$FriendsCellViewHolder(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }
}
