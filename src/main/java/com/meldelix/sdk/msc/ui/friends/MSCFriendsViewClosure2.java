package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

class MSCFriendsViewClosure2
  implements View.OnClickListener
{
  final MSCFriendsView friendsView;

  MSCFriendsViewClosure2(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public void onClick(View view)
  {
    // Clicking the tab that is already selected does nothing, which avoids a needless reload.
    if (!this.friendsView.mGameFriendsTabButton.isSelected())
      this.friendsView.refreshFriendsAllList(1);
  }
}
