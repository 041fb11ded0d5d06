/*
 * Hosts the privacy-editing fragment and registers itself as that fragment's delegate.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.os.Bundle;

import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfilePrivacyActivity extends MSCBaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        // Looks up a fragment tagged with this class's simple name. An instance restored after
        // recreation only needs its delegate set again; otherwise a new one is added.
        MSCEditProfilePrivacyFragment restored = (MSCEditProfilePrivacyFragment)
                getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
        if (restored != null) {
            restored.setDelegate(this);
        } else {
            loadInitialFragment();
        }
    }

    public void loadInitialFragment() {
        MSCEditProfilePrivacyFragment privacyFragment = new MSCEditProfilePrivacyFragment();
        privacyFragment.setDelegate(this);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, privacyFragment, getClass().getSimpleName())
                .commit();
        // Executes the add immediately so the fragment is attached when loadInitialFragment
        // returns.
        getSupportFragmentManager().executePendingTransactions();
    }
}
