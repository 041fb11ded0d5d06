/*
 * Hosts the suggested friends screen. It inflates the layout, finds the MSCSuggestedFriendsView
 * inside it and registers itself as that view's data source and delegate, then asks the view to
 * load its list on each start. Clicks and close or back requests coming from the view are logged
 * to ZTrack and passed on to the host delegate inherited from MSCBaseFragment. Row count changes
 * are fed to a LoadRefreshTracker that reports load and refresh events.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.track.LoadRefreshTracker;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.wfn.manager.R;

public class MSCSuggestedFriendsFragment extends MSCBaseFragment implements MSCSuggestedFriendsView$MSCSuggestedFriendsViewDataSource, MSCSuggestedFriendsView$MSCSuggestedFriendsViewDelegate {
    private static final String TAG = MSCSuggestedFriendsFragment.class.getSimpleName();
    public MSCSuggestedFriendsView mMscSuggestedFriendsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.msc_suggested_friends_fragment, container, false);
        // The layout must contain msc_suggested_friends_view. Both roles are wired here, before
        // onStart, so the first refresh can reach getFragmentActivity and onCountChanged.
        mMscSuggestedFriendsView = (MSCSuggestedFriendsView) rootView.findViewById(R.id.msc_suggested_friends_view);
        mMscSuggestedFriendsView.setDataSource(this);
        mMscSuggestedFriendsView.setDelegate(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker is told about the load before the refresh runs; the count from that refresh
        // then reaches it through onCountChanged.
        tracker.onLoad();
        mMscSuggestedFriendsView.refreshSuggestedFriendsList();
    }

    @Override
    public void onClickedSuggestedFriend(View view, int listPosition, String zid, String snid, String snuid) {
        Log.d(TAG, "clicked suggested friends: " + zid + " | " + snid + " | " + snuid);
        // The tracked position is one-based: the first row, listPosition 0, is sent as 1.
        MSCManager.getZTrack().friendsAddSuggestedPageClick("profile", "suggested_view_all", listPosition + 1);
        // The inherited delegate must also implement the fragment delegate interface, or this cast
        // throws ClassCastException on the first cell click.
        MSCSuggestedFriendsFragment$MSCSuggestedFriendsFragmentDelegate delegate = (MSCSuggestedFriendsFragment$MSCSuggestedFriendsFragmentDelegate) mDelegate;
        delegate.onCellClicked(zid);
    }

    @Override
    public void onCloseView(View view) {
        mDelegate.onBackButtonClicked();
    }

    @Override
    public void onCloseMsc(View view) {
        MSCManager.getZTrack().friendsAddSuggestedPageClick("close", "suggested_view_all", 0);
        mDelegate.onCloseButtonClicked();
    }

    @Override
    public Activity getFragmentActivity() {
        return this.getActivity();
    }

    /**
     * This field is initialized when the fragment is constructed, so it exists before onStart.
     * Each callback forwards its count to ZTrack under "add_friends".
     */
    final LoadRefreshTracker tracker = new LoadRefreshTracker(
            new LoadRefreshTracker.Tracker() {
                @Override
                public void refresh(int count) {
                    MSCManager.getZTrack().friendsAddSuggestedPageRefresh("add_friends", count);
                }
                @Override
                public void load(int count) {
                    MSCManager.getZTrack().friendsAddSuggestedPageLoad("add_friends", count);
                }
            }
    );

    @Override
    public void onCountChanged(int count) {
        tracker.track(count);
    }
}
