package com.meldelix.sdk.msc.ui.profile;

import android.os.Bundle;

import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfileSelectAvatarActivity extends MSCBaseActivity {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);
        loadInitialFragment();
    }

    /**
     * Adds the fragment to android.R.id.content, or only sets the delegate on a restored one. executePendingTransactions applies it right away
     * instead of at some later time, so the fragment's view exists when this method returns.
     */
    public void loadInitialFragment() {
        MSCEditProfileSelectAvatarFragment existing = (MSCEditProfileSelectAvatarFragment)
                getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
        if (existing != null) {
            existing.setDelegate(this);
            return;
        }
        MSCEditProfileSelectAvatarFragment fragment = new MSCEditProfileSelectAvatarFragment();
        fragment.setDelegate(this);
        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, fragment, getClass().getSimpleName())
                .commit();
        getSupportFragmentManager().executePendingTransactions();
    }

}
