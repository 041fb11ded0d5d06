/*
 * Hosts the password-change fragment and registers itself as that fragment's delegate.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.os.Bundle;
import android.view.View;

import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfilePasswordActivity extends MSCBaseActivity {
    private final String TAG = MSCEditProfilePasswordActivity.class.getSimpleName();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);
        // The fragment is tagged with this class's simple name. After recreation the restored
        // instance is found here and only its delegate is set again, instead of adding a second
        // copy.
        MSCEditProfilePasswordFragment restored = (MSCEditProfilePasswordFragment)
                getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
        if (restored != null) {
            restored.setDelegate(this);
        } else {
            loadInitialFragment();
        }
    }

    public void loadInitialFragment() {
        MSCEditProfilePasswordFragment passwordFragment = new MSCEditProfilePasswordFragment();
        passwordFragment.setDelegate(this);
        getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, passwordFragment, getClass().getSimpleName())
            .commit();
        // Runs the commit at once so the fragment is attached before this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Lets a callback that receives a View start the normal back handling.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }
}
