/*
 * Hosts the lobby screen by placing one MSCLobbyFragment in the window and acting as that
 * fragment's delegate, turning each lobby callback into a started activity. Profile, friends and
 * games clicks all use request code 1001 and also send a lobby click event to the tracker. The two
 * interstitials use codes 1007 and 1008 and send no tracking event.
 */
package com.meldelix.sdk.msc.ui.lobby;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.msc.ui.friends.MSCFriendsActivity;
import com.meldelix.sdk.msc.ui.games.MSCGamesActivity;
import com.meldelix.sdk.msc.ui.interstitials.MSCAddFriendsInterstitialActivity;
import com.meldelix.sdk.msc.ui.interstitials.MSCSuggestedFriendsInterstitialActivity;
import com.meldelix.sdk.msc.ui.profile.MSCProfileActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCLobbyActivity extends MSCBaseActivity implements MSCLobbyFragment$MSCLobbyFragmentDelegate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);

        // On recreation after a configuration change the restored lobby fragment is reused and
        // given its delegate again; otherwise a new one is added.
        MSCLobbyFragment restoredFragment = (MSCLobbyFragment) getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
        if (restoredFragment != null) {
            restoredFragment.setDelegate(this);
        } else {
            loadInitialFragment();
        }
    }

    public void loadInitialFragment() {
        MSCLobbyFragment lobbyFragment = new MSCLobbyFragment();
        lobbyFragment.setDelegate(this);

        // The tag is the activity's simple class name, the same key onCreate searches for, so the
        // two must stay in step or a recreated activity would add a second lobby fragment.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, lobbyFragment, getClass().getSimpleName()).commit();
        // Runs the add at once instead of later on the main loop, so the fragment is already in
        // the manager when this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onProfileCellClicked() {
        Intent intent = new Intent(this, MSCProfileActivity.class);
        intent.putExtra("profileViewState", 0);
        startActivityForResult(intent, 1001);

        MSCManager.getZTrack().lobbyPageClick("profile");
    }

    @Override
    public void onFriendsCellClicked() {
        Intent intent = new Intent(this, MSCFriendsActivity.class);
        startActivityForResult(intent, 1001);

        MSCManager.getZTrack().lobbyPageClick("friends");
    }

    @Override
    public void onGamesCellClicked() {
        Intent intent = new Intent(this, MSCGamesActivity.class);
        startActivityForResult(intent, 1001);

        MSCManager.getZTrack().lobbyPageClick("games");
    }

    @Override
    public void onShowAddFriendsInterstitial() {
        Intent intent = new Intent(this, MSCAddFriendsInterstitialActivity.class);
        // Each interstitial gets its own request code, separate from the 1001 shared by the three
        // lobby cells.
        startActivityForResult(intent, 1007);
    }

    @Override
    public void onShowSuggestedFriendsInterstitial() {
        Intent intent = new Intent(this, MSCSuggestedFriendsInterstitialActivity.class);
        startActivityForResult(intent, 1008);
    }

}
