/*
 * Hosts the suggested-friends fragment and opens a profile when a cell is clicked. On create it
 * looks for a fragment already restored under the class's simple name and, if one exists, only
 * re-attaches itself as delegate. Otherwise it adds a new fragment under that tag, so recreation
 * never stacks a second fragment.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.msc.ui.profile.MSCProfileActivity;
import com.meldelix.sdk.wfn.manager.R;

/**
 * Lists the suggested friends; a cell opens that user's profile.
 */
public class MSCSuggestedFriendsActivity extends MSCBaseActivity
    implements MSCSuggestedFriendsFragment$MSCSuggestedFriendsFragmentDelegate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        MSCSuggestedFriendsFragment restoredFragment = (MSCSuggestedFriendsFragment) getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
        if (restoredFragment != null) {
            restoredFragment.setDelegate(this);
        } else {
            loadInitialFragment();
        }
    }

    public void loadInitialFragment() {
        MSCSuggestedFriendsFragment fragment = new MSCSuggestedFriendsFragment();
        fragment.setDelegate(this);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, getClass().getSimpleName()).commit();
        // Runs the add at once rather than later, so the fragment is attached by the time this
        // method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onCellClicked(String zid) {
        Intent intent = new Intent(this, MSCProfileActivity.class);
        intent.putExtra("zid", zid);
        // The zid goes in the zid extra, and the result comes back under ACTIVITY_REQUEST_PROFILE.
        startActivityForResult(intent, ACTIVITY_REQUEST_PROFILE);
    }
}
