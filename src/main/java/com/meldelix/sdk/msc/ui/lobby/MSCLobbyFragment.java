/*
 * Connects the lobby view to the hosting activity by serving as the view's data source and
 * delegate and passing each cell click on to its own delegate, which must implement the lobby
 * fragment delegate. Each start logs a page load, lets the view's cells start and refresh, and
 * shows a toast when no network session exists.
 */
package com.meldelix.sdk.msc.ui.lobby;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.msc.ui.interstitials.MSCSuggestedFriendsInterstitialActivity;
import com.meldelix.sdk.msc.util.AutoFrienderHelper;
import com.meldelix.sdk.wfn.manager.R;

public class MSCLobbyFragment extends MSCBaseFragment implements MSCLobbyView$MSCLobbyViewDataSource, MSCLobbyView$MSCLobbyViewDelegate {

    public MSCLobbyView mMscLobbyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msc_lobby_fragment, container, false);
        mMscLobbyView = (MSCLobbyView)view.findViewById(R.id.msc_lobby_view);
        // Set right after inflation, so the view has its source and delegate before any start or
        // click reaches it.
        mMscLobbyView.setDataSource(this);
        mMscLobbyView.setDelegate(this);

        //Reset any logic that prevents the interstitials from showing every time
        //they are supposed to be shown.
        AutoFrienderHelper.hasSeenAddFriendsInterstitialBefore = false;
        MSCSuggestedFriendsInterstitialActivity.hasSeenSuggestedFriendsInterstitialBefore = false;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        MSCManager.getZTrack().lobbyPageLoad();

        // This runs on every start, not only the first, so returning from a launched screen also
        // restarts and refreshes the cells.
        mMscLobbyView.onActivityStart();

        handleStartUpInterstitial();

        // A null session for the network is treated as not logged in; the lobby still shows, and
        // only a short toast warns.
        if(MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN) == null) {
            Toast.makeText(getFragmentActivity(), "You are not logged into the With Friends Network!", Toast.LENGTH_SHORT).show();
        }
    }


    private void handleStartUpInterstitial() {
        mMscLobbyView.refreshCellContents();
    }

    /**
     * The cast needs mDelegate to implement the lobby fragment delegate, as the lobby activity
     * does; any other delegate throws ClassCastException on a click.
     */
    @Override
    public void onProfileCellClicked(View v) {
        ((MSCLobbyFragment$MSCLobbyFragmentDelegate)mDelegate).onProfileCellClicked();
    }

    @Override
    public void onFriendsCellClicked(View v) {
        ((MSCLobbyFragment$MSCLobbyFragmentDelegate)mDelegate).onFriendsCellClicked();
    }

    @Override
    public void onGamesCellClicked(View v) {
        ((MSCLobbyFragment$MSCLobbyFragmentDelegate)mDelegate).onGamesCellClicked();
    }

    @Override
    public void onCloseView(View v) {
        // Close uses a method of the base delegate, so it needs no cast.
        mDelegate.onCloseButtonClicked();
    }

    @Override
    public Activity getFragmentActivity() {
        // With the lobby view's cells this is reached through getViewFragmentActivity; it is null
        // while the fragment is detached.
        return this.getActivity();
    }

}
