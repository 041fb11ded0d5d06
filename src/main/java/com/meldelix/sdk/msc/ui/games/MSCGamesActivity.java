/*
 * Hosts the games list fragment in the activity's content area and reports a games page load on
 * each start. After the activity is recreated, the restored fragment is reused and pointed back at
 * the new activity, so only one is ever added.
 */
package com.meldelix.sdk.msc.ui.games;

import android.os.Bundle;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCGamesActivity extends MSCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);

        // The fragment is tagged with this activity's simple class name, so a fragment restored by
        // the manager is found here and only needs its delegate re-pointed to this instance.
        MSCGamesFragment existing = (MSCGamesFragment) getSupportFragmentManager()
                .findFragmentByTag(this.getClass().getSimpleName());
        if (existing == null) {
            loadInitialFragment();
        } else {
            existing.setDelegate(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MSCManager.getZTrack().gamesPageLoad();
    }

    public void loadInitialFragment() {
        MSCGamesFragment frag = new MSCGamesFragment();
        frag.setDelegate(this);

        // The fragment goes into android.R.id.content, not into a view from the inflated layout.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, frag, this.getClass().getSimpleName())
                .commit();
        // Runs the add at once, so the fragment is in the manager before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }
}
