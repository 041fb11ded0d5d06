/*
 * Activity-level callbacks the friends fragment forwards to without views: open add-friends, a
 * full list, or a profile.
 */
package com.meldelix.sdk.msc.ui.friends;

import com.meldelix.sdk.msc.ui.MSCBaseFragment;

public interface MSCFriendsFragment$MSCFriendsFragmentDelegate extends MSCBaseFragment.MSCBaseFragmentDelegate {
    public void onAddFriendsClicked();
    public void onViewAllSuggestedFriends();
    public void onViewAllFriendRequests();
    public void onCellClicked(String zid, int profileViewStateIndex);
}
