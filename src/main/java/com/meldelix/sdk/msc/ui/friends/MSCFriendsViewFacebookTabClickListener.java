/*
 * Click handler for the Facebook tab: it asks the friends view to reload as list type 2, the
 * Facebook list, unless that tab button is already selected.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

class MSCFriendsViewFacebookTabClickListener
  implements View.OnClickListener
{
  final MSCFriendsView friendsView;

  MSCFriendsViewFacebookTabClickListener(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public void onClick(View view)
  {
    // Does nothing when the Facebook tab is already selected.
    if (!this.friendsView.mFacebookTabButton.isSelected())
      this.friendsView.refreshFriendsAllList(2);
  }
}
