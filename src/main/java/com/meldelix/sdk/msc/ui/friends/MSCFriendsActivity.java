/*
 * Hosts the friends fragment and turns its delegate callbacks into launches of the add-friends,
 * suggested-friends, friend-requests and profile screens. On recreation it reuses the fragment the
 * fragment manager restored under this class's simple name and points it at the new activity;
 * otherwise it adds a fresh one.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.sdk.msc.facebook.FacebookConnector;
import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.msc.ui.profile.MSCProfileActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCFriendsActivity extends MSCBaseActivity implements MSCFriendsFragment$MSCFriendsFragmentDelegate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Use the single-fragment container activity layout
		setContentView(R.layout.fragment_container_activity);
		// Only a saved state can hold a restored fragment; re-pointing it instead of adding one
		// avoids stacking a second copy over the first.
		final Object restored = savedInstanceState == null ? null
				: getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
		if (restored instanceof MSCFriendsFragment) {
			((MSCFriendsFragment) restored).setDelegate(this);
		} else {
			loadInitialFragment();
		}
	}

	/**
	 * Adds the starting fragment to the fragment container used in this activity.
	 */
	public void loadInitialFragment() {
	    final MSCFriendsFragment fragment = new MSCFriendsFragment();
	    fragment.setDelegate(this);
	    // The tag must match the lookup in onCreate; executing pending transactions attaches the
	    // fragment before this method returns.
	    getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, getClass().getSimpleName()).commit();
	    getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onAddFriendsClicked() {
    		// Three list screens share request code 1002; results are not told apart by code here.
    		startActivityForResult(new Intent(MSCFriendsActivity.this, MSCAddFriendsActivity.class)
    				.putExtra("com.meldelix.sdk.msc.util.PATH", "add_friends"),
    			    1002);
	}

	@Override
	public void onViewAllSuggestedFriends() {
		startActivityForResult(new Intent(this, MSCSuggestedFriendsActivity.class), 1002);
	}

	@Override
	public void onViewAllFriendRequests() {
		startActivityForResult(new Intent(this, MSCFriendRequestsActivity.class), 1002);
	}

	@Override
	public void onCellClicked(final String zid, final int profileViewStateIndex) {
		final Intent intent = new Intent(this, MSCProfileActivity.class);
		intent.putExtra("zid", zid);
		intent.putExtra("profileViewState", profileViewStateIndex);
		// The profile opens with code 1006, carrying the row's zid and the view state index as
		// extras.
		startActivityForResult(intent, 1006);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calls super first so fragments still receive results for requests they started.
		super.onActivityResult(requestCode, resultCode, data);

		// Forward Facebook login results to the connector
		if (requestCode == 64206) {
		    FacebookConnector.authorizeCallback(requestCode, resultCode, data);
		}
	}
}
