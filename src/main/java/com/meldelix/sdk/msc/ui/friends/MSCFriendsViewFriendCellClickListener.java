/*
 * Click handler for a friend cell in the alphabetical list. It reads the cell data stored in the
 * view's tag, logs the cell's ids, records a profile click at the cell's list position, and passes
 * the friend's zid to the delegate.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

import com.meldelix.sdk.msc.MSCFriendCellHelper$FriendsCellData;
import com.meldelix.sdk.msc.util.Log;

class MSCFriendsViewFriendCellClickListener
  implements View.OnClickListener
{
  final MSCFriendsView friendsView;

  MSCFriendsViewFriendCellClickListener(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public void onClick(View view)
  {
    // Views without cell data in their tag are ignored, so no delegate call is made.
    if ((view.getTag() instanceof MSCFriendCellHelper$FriendsCellData))
    {
      MSCFriendCellHelper$FriendsCellData cellData = (MSCFriendCellHelper$FriendsCellData)view.getTag();
      Log.d(MSCFriendsView.TAG, "Clicked friends cell: " + cellData.mZid + " | " + cellData.mSnid + " | " + cellData.mSnuid);
      // The click is recorded before the delegate is called, using the cell's own list position.
      this.friendsView.ztrackClick("profile", "alphabetical", cellData.mListPosition);
      // Type 1 is passed to the delegate for alphabetical friend cells.
      this.friendsView.mDelegate.onCellClicked(view, cellData.mZid, 1);
    }
  }
}
