/*
 * Callbacks the lobby fragment's host implements: three cell clicks and two interstitial requests,
 * added to the base fragment delegate.
 */
package com.meldelix.sdk.msc.ui.lobby;

import com.meldelix.sdk.msc.ui.MSCBaseFragment;

public interface MSCLobbyFragment$MSCLobbyFragmentDelegate extends MSCBaseFragment.MSCBaseFragmentDelegate {

    void onFriendsCellClicked();
    void onProfileCellClicked();
    void onGamesCellClicked();
    void onShowAddFriendsInterstitial();
    void onShowSuggestedFriendsInterstitial();

}
