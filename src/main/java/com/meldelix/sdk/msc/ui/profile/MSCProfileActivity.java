/*
 * Hosts the profile screen and routes its clicks to other activities. onCreate reads a zid string
 * and a view-state int from the launching intent's extras and passes them to a new profile
 * fragment, setting this activity as the fragment's delegate. When the fragment reports an
 * edit-profile click, an edit activity starts; when it reports a games cell click, a game-records
 * activity starts with the same zid. Both use startActivityForResult with their own request codes.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.msc.ui.gamerecords.MSCAllGameRecordsActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCProfileActivity extends MSCBaseActivity implements MSCProfileFragment.MSCProfileFragmentDelegate {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        Bundle bundle = getIntent().getExtras();
        String zid = null;
        // Stays -1 only when the intent has no extras; a Bundle without this key returns 0 from
        // getInt.
        int viewState = -1;
        if (bundle != null) {
            zid = bundle.getString("zid");
            viewState = bundle.getInt("profileViewState");
        }
        loadInitialFragment(zid, viewState);
    }

    public void loadInitialFragment(String zid, int viewState) {
        MSCProfileFragment startFrag = new MSCProfileFragment();
        startFrag.setZid(zid);
        startFrag.setProfileState(viewState);
        startFrag.setDelegate(this);
        getSupportFragmentManager().beginTransaction().replace(16908290, startFrag, getClass().getSimpleName()).commit();
        // Runs the replace immediately, so the fragment is attached before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void onEditProfileClicked() {
        Intent intent = new Intent(this, MSCEditProfileActivity.class);
        // The extra "view_type" is set to 1 for the edit screen that opens here.
        intent.putExtra("view_type", 1);
        startActivityForResult(intent, 1007);
    }

    public void onGamesCellClicked() {
        String zid = null;
        Intent intent = new Intent(this, MSCAllGameRecordsActivity.class);
        // The zid is read again from this activity's launching intent and is forwarded as null
        // when no extras exist.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            zid = bundle.getString("zid");
        }
        intent.putExtra("zid", zid);
        startActivityForResult(intent, 1005);
    }
}
