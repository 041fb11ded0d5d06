/*
 * Hosts the profile-editing fragment in a container layout and sends each of its delegate
 * callbacks (location, avatar, privacy, password) to a separate activity, started for a result
 * with its own request code. On creation it looks up the fragment by this activity's simple class
 * name. If one is found, as after the activity is recreated, it only re-attaches this activity as
 * delegate; otherwise it adds a new fragment under that tag. A back press from a view click goes
 * through the standard back handling.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfileActivity
    extends MSCBaseActivity
    implements MSCEditProfileFragment.MSCEditProfileFragmentDelegate 
{
    private static String TAG = MSCEditProfileActivity.class.getSimpleName();
    private MSCEditProfileFragment mFragment;

    // life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_container_activity);
        // The tag is the same simple class name used in loadInitialFragment, so a fragment the
        // fragment manager has restored is reused here instead of a second copy being added.
        mFragment = (MSCEditProfileFragment) this.getSupportFragmentManager().findFragmentByTag(this.getClass().getSimpleName());
        if (mFragment != null) {
            // The delegate is an activity reference, so a found fragment is pointed at this
            // instance.
            mFragment.setDelegate(this);
        } else {
            this.loadInitialFragment();
        }
    }

    public void loadInitialFragment()
    {
        mFragment = new MSCEditProfileFragment();
        mFragment.setDelegate(this);
        this.getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, mFragment, this.getClass().getSimpleName())
                .commit();
        // Running the pending add now attaches the fragment before onCreate returns, instead of on
        // a later pass of the main thread.
        this.getSupportFragmentManager().executePendingTransactions();
    }

    // delegate methods
    @Override
    public void onChangeLocationClicked() {
        this.startActivityForResult(new Intent(this, MSCEditProfileLocationActivity.class), 1009);
    }

    @Override
    public void onChangeAvatarClicked() {
        this.startActivityForResult(new Intent(this, MSCEditProfileSelectAvatarActivity.class), 1008);
    }

    @Override
    public void onChangePrivacyClicked() {
        this.startActivityForResult(new Intent(this, MSCEditProfilePrivacyActivity.class), 1010);
    }

    @Override
    public void onChangePasswordClicked() {
        // With FLAG_ACTIVITY_REORDER_TO_FRONT, an existing instance of the password activity in
        // the task is brought to the front instead of a new one being created.
        Intent intent = new Intent(this, MSCEditProfilePasswordActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivityForResult(intent, 1011);
    }

    // activity flow control
    public void onBackPressed(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
