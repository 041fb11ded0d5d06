/*
 * Click handler for the game-friends tab: it reloads the friends view as list type 1, the
 * game-friends list, only when that tab is not already selected.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

class MSCFriendsViewGameFriendsTabClickListener
  implements View.OnClickListener
{
  final MSCFriendsView friendsView;

  MSCFriendsViewGameFriendsTabClickListener(MSCFriendsView friendsView)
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
