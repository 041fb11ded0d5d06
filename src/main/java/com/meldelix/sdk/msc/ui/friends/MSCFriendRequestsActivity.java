/*
 * Hosts the friend-requests fragment and opens a profile when a request is tapped. onCreate reuses
 * a fragment already registered under the class-name tag and re-registers itself as its delegate,
 * or adds a new one if none is found. onStart reports a page load along with two flags: whether a
 * Facebook session exists and whether the user has MeldelixWFN friends.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.sdk.msc.MSCFriendCellHelper;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.msc.ui.profile.MSCProfileActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCFriendRequestsActivity extends MSCBaseActivity implements MSCFriendRequestsFragment.MSCFriendRequestsFragmentDelegate {
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_container_activity);
		// Checks the tag even when savedInstanceState is null, so an existing fragment is never
		// added a second time.
		MSCFriendRequestsFragment restoredFragment = (MSCFriendRequestsFragment) this.getSupportFragmentManager().findFragmentByTag(this.getClass().getSimpleName());
		if (restoredFragment != null) {
			restoredFragment.setDelegate(this);
		} else {
			this.loadInitialFragment();
		}
	}

    @Override
    protected void onStart()
    {
        super.onStart();

        // Both flags are recomputed on every start, so the event reflects state changed while the
        // screen was away.
        boolean hasFacebookLinked = MscMeldelixApplication.INSTANCE.getSessionManager().hasSession(MscSession.SNID.Facebook);
        boolean hasWfnFriends = MSCFriendCellHelper.hasFriends(this, MscSession.SNID.MeldelixWFN);

        MSCManager.getZTrack().friendsListSelfMeldelixPageLoad("requests_view_all", hasWfnFriends, hasFacebookLinked);
    }
     
    public void loadInitialFragment() {
    	MSCFriendRequestsFragment pendingFriendsFragment = new MSCFriendRequestsFragment();
    	pendingFriendsFragment.setDelegate(this);
    	
    	this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pendingFriendsFragment, this.getClass().getSimpleName()).commit();
    	// Runs the add right away, so the fragment exists when this method returns.
    	this.getSupportFragmentManager().executePendingTransactions();
    }

	/**
	 * Passes the zid and a profileViewState of 8 to the profile screen, with request code 1006.
	 */
	@Override
	public void onCellClicked(String zid) {
			Intent intent = new Intent(this, MSCProfileActivity.class);
			intent.putExtra("zid", zid);
		intent.putExtra("profileViewState", 8);
			
			startActivityForResult(intent, 1006);
	}
}
