/*
 * Hosts the all-game-records screen by placing one MSCAllGameRecordsFragment in the activity's
 * content area, giving it the "zid" extra from the launching intent and acting as its delegate.
 * Activity results go to the base class first and, for one request code, on to FacebookConnector.
 */
package com.meldelix.sdk.msc.ui.gamerecords;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.sdk.msc.facebook.FacebookConnector;
import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCAllGameRecordsActivity extends MSCBaseActivity implements MSCAllGameRecordsFragment.MSCAllGameRecordsFragmentDelegate {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        // When the activity is restored, the fragment manager has already re-added the fragment
        // under this class's simple name. It is found by that tag, and only its delegate and zid,
        // which live in plain fields, are set again.
        Object restored = savedInstanceState != null
                ? getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName()) : null;
        if (restored instanceof MSCAllGameRecordsFragment) {
            MSCAllGameRecordsFragment fragment = (MSCAllGameRecordsFragment) restored;
            fragment.setDelegate(this);
            Bundle b = getIntent().getExtras();
            fragment.setZid(b != null ? b.getString("zid") : null);
        } else {
            loadInitialFragment();
        }
    }

    public void loadInitialFragment() {
        MSCAllGameRecordsFragment fragment = new MSCAllGameRecordsFragment();
        fragment.setDelegate(this);
        Bundle b = getIntent().getExtras();
        fragment.setZid(b != null ? b.getString("zid") : null);

        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, getClass().getSimpleName()).commit();
        // Runs the add at once instead of later, so the fragment is attached by the time this
        // method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code used by the Facebook login flow
        if (requestCode == 64206) {
            FacebookConnector.authorizeCallback(requestCode, resultCode, data);
        }
    }
}
