/*
 * Callbacks through which the friends view passes user actions back to its host: adding friends,
 * opening a cell by zid and type, closing, and viewing all requests or suggestions.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

public abstract interface MSCFriendsView$MSCFriendsViewDelegate
{
  public abstract void onAddFriendsClicked(View view);

  public abstract void onCellClicked(View view, String zid, int type);

  public abstract void onCloseMsc(View view);

  public abstract void onCloseView(View view);

  public abstract void onViewAllFriendRequests(View view);

  public abstract void onViewAllSuggestedFriends(View view);
}
