/*
 * Performs the switch between the friends view's two lists, using the target type and
 * Facebook-connected flag captured when the runnable was built. Type 1 loads the game-friends
 * cursor with its view binders, starts a suggested-and-request refresh, picks a content or
 * zero-state view, logs a page load and shows the list header. Type 2 hides the header and either
 * loads the Facebook cursor or, with no Facebook session, shows the connect view, type 3. Both
 * branches end by updating which tab button is selected.
 */
package com.meldelix.sdk.msc.ui.friends;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.controllers.FriendsController;

/**
 * Switches the friends view to one list type, 1 for game friends and 2 for Facebook friends; any
 * other value only records the type and changes nothing else.
 */
class MSCFriendsViewSwitchListTypeRunnable
  implements Runnable
{
  final MSCFriendsView friendsView;
  final int listType;
  final boolean fbConnected;

  MSCFriendsViewSwitchListTypeRunnable(MSCFriendsView friendsView, int listType, boolean fbConnected)
  {
    this.friendsView = friendsView;
    this.listType = listType;
    this.fbConnected = fbConnected;
  }

  public void run()
  {
    // Stored first so later section indexing and the Facebook login callback see the new list
    // type.
    this.friendsView.mCurrentListType = this.listType;
    if (this.listType == 1)
    {
      this.friendsView.updateFriendsAdapterCursor(FriendsController.getInstance(this.friendsView.getContext()).getMeldelixFriends(), MSCFriendsView.VIEW_BINDER_FROM_GAMES_FRIENDS, MSCFriendsView.VIEW_BINDER_TO_GAMES_FRIENDS);
      // The returned flag is used only to decide whether the page load is logged below.
      boolean refreshing = this.friendsView.refreshFriendsSuggestedAndRequestList();
      // Page-load tracking is skipped while a refresh is running, so only the settled state gets
      // logged.
      if (this.friendsView.hasContentToDisplay())
      {
        // View type 1 shows the list and type 2 the zero state; fbConnected is passed to tracking
        // unchanged.
        this.friendsView.showListViewType(1);
        if (!refreshing)
          MSCManager.getZTrack().friendsListSelfMeldelixPageLoad("alphabetical_only", true, this.fbConnected);
      }
      else
      {
        this.friendsView.showListViewType(2);
        if (!refreshing)
          MSCManager.getZTrack().friendsListSelfMeldelixPageLoad("zero_state", false, this.fbConnected);
      }
      this.friendsView.mShowListHeaderView = true;
      this.friendsView.mGameFriendsTabButton.setSelected(true);
      this.friendsView.mFacebookTabButton.setSelected(false);
    }
    else if (this.listType == 2)
    {
      // The header is hidden for the Facebook list whether or not a Facebook session exists.
      this.friendsView.mShowListHeaderView = false;
      // Without a Facebook session, view type 3 is shown and no Facebook cursor is loaded.
      if (MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Facebook) == null)
      {
        this.friendsView.showListViewType(3);
      }
      else
      {
        this.friendsView.updateFriendsAdapterCursor(FriendsController.getInstance(this.friendsView.getContext()).getFacebookFriends(), MSCFriendsView.VIEW_BINDER_FROM_FACEBOOK_FRIENDS, MSCFriendsView.VIEW_BINDER_TO_FACEBOOK_FRIENDS);
        this.friendsView.showListViewType(1);
      }
      this.friendsView.mGameFriendsTabButton.setSelected(false);
      this.friendsView.mFacebookTabButton.setSelected(true);
    }
  }
}
