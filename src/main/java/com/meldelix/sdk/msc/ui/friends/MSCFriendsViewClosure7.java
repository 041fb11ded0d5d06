package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

class MSCFriendsViewClosure7
  implements View.OnLongClickListener
{
  final MSCFriendsView friendsView;

  MSCFriendsViewClosure7(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public boolean onLongClick(View view)
  {
    // Returning false leaves the long press unconsumed, so it falls through to normal handling.
    return false;
  }
}
