/*
 * Callback contract for a friends list header, covering a refresh request, three per-user cell
 * taps that carry ID, name and image URL, and two view-all taps.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

public interface MSCFriendsListHeaderView$MSCFriendsListHeaderViewDelegate
{
    public void refreshFriendsAllList();
    public void onCellClickedFriendRequest(View cellView, String userID, String userName, String userImageURL);
    public void onCellClickedSuggestedFriend(View cellView, String userID, String userName, String userImageURL);
    public void onCellClickedPlayedRecently(View cellView, String userID, String userName, String userImageURL);
    /**
     * The view-all callbacks pass only the tapped view, with no user details.
     */
    public void onViewAllFriendRequests(View cellView);
    public void onViewAllSuggestedFriends(View cellView);
}
