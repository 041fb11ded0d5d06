/*
 * Connects MSCFriendRequestsView to the hosting activity. It inflates the layout and registers
 * itself as the view's data source and delegate. It reloads the request list on every onStart, so
 * the list is fetched again whenever the fragment becomes visible, for example after returning
 * from a profile. A tapped request is logged and passed to the host as onCellClicked with only its
 * zid. Back and close go to the base delegate's methods.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.wfn.manager.R;

public class MSCFriendRequestsFragment extends MSCBaseFragment implements MSCFriendRequestsView$MSCFriendRequestsViewDataSource, MSCFriendRequestsView$MSCFriendRequestsViewDelegate {
	
	private static final String TAG = MSCFriendRequestsFragment.class.getSimpleName();
	
	public interface MSCFriendRequestsFragmentDelegate extends MSCBaseFragmentDelegate {
    	public void onCellClicked(String zid);
     }
	
	public MSCFriendRequestsView mMscFriendRequestsView;
	
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          View rootView = inflater.inflate(R.layout.msc_friend_requests_fragment, container, false);
          mMscFriendRequestsView = (MSCFriendRequestsView) rootView.findViewById(R.id.msc_friend_requests_view);
          mMscFriendRequestsView.setDataSource(this);
          mMscFriendRequestsView.setDelegate(this);

          return rootView;
     }
     
     @Override
	public void onStart() {
		super.onStart();
     	// onCreateView has already run by onStart, so mMscFriendRequestsView is set here.
     	mMscFriendRequestsView.refreshFriendRequestsList();
     }

	/**
	 * username and info only reach the log; the cast requires the host to implement
	 * MSCFriendRequestsFragmentDelegate.
	 */
	@Override
	public void onClickedFriendRequest(View view, String zid, String username, String info) {
		Log.d(TAG, "clicked friend requests: " + zid + " | " + username + " | " + info);
		((MSCFriendRequestsFragmentDelegate)mDelegate).onCellClicked(zid);
	}
     
     @Override
     public void onCloseView(View view) {
          mDelegate.onBackButtonClicked();
     }

     @Override
     public void onCloseMsc(View view) {
          mDelegate.onCloseButtonClicked();
     }

     /**
      * Returns null while the fragment is not attached to an activity, since getActivity does so.
      */
     @Override
     public Activity getFragmentActivity() {
          return this.getActivity();
     }
}
