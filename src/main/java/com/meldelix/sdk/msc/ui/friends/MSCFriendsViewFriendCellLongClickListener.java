/*
 * Long-click handler for friend cells that takes no action and reports the event as not handled.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

class MSCFriendsViewFriendCellLongClickListener
  implements View.OnLongClickListener
{
  final MSCFriendsView friendsView;

  MSCFriendsViewFriendCellLongClickListener(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public boolean onLongClick(View view)
  {
    // Returning false leaves the long press unconsumed, so it falls through to normal handling.
    return false;
  }
}
