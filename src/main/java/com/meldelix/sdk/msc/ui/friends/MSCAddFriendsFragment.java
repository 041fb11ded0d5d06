/*
 * Connects MSCAddFriendsView to the hosting activity. It inflates the layout and registers itself
 * as both data source and delegate of the view. It then forwards each view callback to mDelegate,
 * the delegate kept by MSCBaseFragment. Back and close map to the base delegate's methods. The
 * three menu clicks cast mDelegate to MSCAddFriendsFragmentDelegate, so the host must implement
 * that interface.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.wfn.manager.R;

public class MSCAddFriendsFragment extends MSCBaseFragment implements MSCAddFriendsView.MSCAddFriendsViewDataSource, MSCAddFriendsView.MSCAddFriendsViewDelegate {

	public MSCAddFriendsView mMscAddFriendsView;

	public interface MSCAddFriendsFragmentDelegate extends MSCBaseFragmentDelegate {
		public void onSearchFriendsClicked();

		public void onSuggestedFriendsClicked();

		public void onInviteFriendsClicked();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.msc_add_friends_fragment, container, false);
		mMscAddFriendsView = (MSCAddFriendsView) rootView.findViewById(R.id.msc_add_friends_view);
		// The data-source interface declares no methods, so registering here has no effect on what
		// the view shows.
		mMscAddFriendsView.setDataSource(this);
		mMscAddFriendsView.setDelegate(this);

		return rootView;
	}

	@Override
	public void onCloseView(View view) {
		// The header's back button reaches the host as onBackButtonClicked, and its close button
		// as onCloseButtonClicked.
		mDelegate.onBackButtonClicked();
	}

	@Override
	public void onCloseMsc(View view) {
		mDelegate.onCloseButtonClicked();
	}

	/**
	 * The cast throws ClassCastException if the delegate set on this fragment does not implement
	 * MSCAddFriendsFragmentDelegate.
	 */
	@Override
	public void onSearchFriendsClicked(View view)
	{
		((MSCAddFriendsFragmentDelegate)mDelegate).onSearchFriendsClicked();
	}

	@Override
	public void onSuggestedFriendsClicked(View view)
	{
		((MSCAddFriendsFragmentDelegate)mDelegate).onSuggestedFriendsClicked();
	}

	@Override
	public void onInviteFriendsClicked(View view)
	{
		((MSCAddFriendsFragmentDelegate)mDelegate).onInviteFriendsClicked();
	}
}
