/*
 * Hosts the add-friends menu fragment and routes its three choices. Search and suggested each
 * start their own activity for a result; invite opens an email client through MSCUtils. A fresh
 * create adds the fragment. On recreation, the activity re-registers itself as delegate of the
 * fragment that the FragmentManager restored under the class-name tag. Page loads and menu clicks
 * are reported through MSCManager.getZTrack().
 */
package com.meldelix.sdk.msc.ui.friends;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.ui.MSCBaseActivity;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.wfn.manager.R;

public class MSCAddFriendsActivity extends MSCBaseActivity implements MSCAddFriendsFragment.MSCAddFriendsFragmentDelegate {
    /**
     * Read from the intent in onCreate and sent with the page-load event in onStart.
     */
    private String mTaxonomyPath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_container_activity);
		if (savedInstanceState == null) {
			this.loadInitialFragment();
		} else {
			// The lookup tag must match the one used in loadInitialFragment, or the restored
			// fragment keeps no delegate.
			MSCAddFriendsFragment restoredFragment = (MSCAddFriendsFragment) this.getSupportFragmentManager().findFragmentByTag(this.getClass().getSimpleName());
			if (restoredFragment != null) {
				restoredFragment.setDelegate(this);
			}
		}

		// Read on every create, including recreation, so onStart always has it.
		mTaxonomyPath = this.getIntentStringExtra("com.meldelix.sdk.msc.util.PATH");
	}

    @Override
    protected void onStart()
    {
        super.onStart();

        MSCManager.getZTrack().friendsAddMenuPageLoad(mTaxonomyPath);
    }

	public void loadInitialFragment()
	{
		MSCAddFriendsFragment addFriendsFragment = new MSCAddFriendsFragment();
		addFriendsFragment.setDelegate(this);

		this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, addFriendsFragment, this.getClass().getSimpleName()).commit();
		// Runs the add right away, so the fragment exists as soon as this method returns.
		this.getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onSearchFriendsClicked()
	{
        MSCManager.getZTrack().friendsAddMenuPageClick("search");
		// Request code 1004 for search; suggested uses 1003.
		this.startActivityForResult(new Intent(this, MSCSearchFriendsActivity.class), 1004);
	}

	@Override
	public void onSuggestedFriendsClicked()
	{
        MSCManager.getZTrack().friendsAddMenuPageClick("suggested");
		this.startActivityForResult(new Intent(this, MSCSuggestedFriendsActivity.class), 1003);
	}

	@Override
	public void onInviteFriendsClicked()
	{
        MSCManager.getZTrack().friendsAddMenuPageClick("invite_email");
		MSCUtils.prepareSendEmailClient(this, null, null, null);
	}
}
