/*
 * Inflates the friends view, makes itself the view's data source and delegate, and relays the
 * view's callbacks to its own delegate, dropping the clicked View argument. Screen-specific
 * actions need the delegate to implement the friends fragment delegate interface, while back and
 * close use the base delegate calls.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.wfn.manager.R;

/**
 * Fragment that displays the MSCFriendsView
 * This fragment handles calls from the MSCFriendsView and passes them on to its delegate
 */
public class MSCFriendsFragment extends MSCBaseFragment implements MSCFriendsView$MSCFriendsViewDataSource, MSCFriendsView$MSCFriendsViewDelegate {

	public MSCFriendsView mMscFriendsView;
	
	public MSCFriendsFragment() {
		// Required call
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment framework adds the returned view to the
		// container.
		final View returnView = inflater.inflate(R.layout.msc_friends_fragment, container, false);

        mMscFriendsView = (MSCFriendsView)returnView.findViewById(R.id.msc_friends_view);
        mMscFriendsView.setDataSource(this);
        mMscFriendsView.setDelegate(this);
        
        return returnView;
	}
	
	@Override
	public void onStart() {
		// onCreateView has run by now, so the friends view is set.
		super.onStart();
		
		// Refresh the list on every start; list type 0 is refreshed with flag 1
		if (mMscFriendsView.getCurrentFriendsListType() == 0){
		  mMscFriendsView.refreshFriendsAllList(1);
		}
		else{
		  mMscFriendsView.refreshFriendsAllList();
		}

	}

	/**
	 * The cast fails if the delegate set on this fragment does not implement the friends fragment
	 * delegate interface.
	 */
	@Override
	public void onAddFriendsClicked(View v) {
		((MSCFriendsFragment$MSCFriendsFragmentDelegate) mDelegate).onAddFriendsClicked();
	}

	@Override
	public void onViewAllSuggestedFriends(View v) {
		((MSCFriendsFragment$MSCFriendsFragmentDelegate) mDelegate).onViewAllSuggestedFriends();
	}

	@Override
	public void onViewAllFriendRequests(View v) {
		((MSCFriendsFragment$MSCFriendsFragmentDelegate) mDelegate).onViewAllFriendRequests();
	}

	@Override
	public void onCellClicked(View v, String zid, int profileViewStateIndex) {
		((MSCFriendsFragment$MSCFriendsFragmentDelegate) mDelegate).onCellClicked(zid, profileViewStateIndex);
	}

	@Override
	public void onCloseView(View v) {
		mDelegate.onBackButtonClicked();
	}

	@Override
	public void onCloseMsc(View v) {
		mDelegate.onCloseButtonClicked();
	}

	/**
	 * Returns null while the fragment is not attached to an activity.
	 */
	@Override
	public Activity getFragmentActivity() {
		return getActivity();
	}
}
