package com.meldelix.sdk.msc.ui.friends;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscSession.SNID;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.services.Account;
import com.meldelix.sdk.msc.api.services.Friends;
import com.meldelix.sdk.msc.api.services.Profile;
import com.meldelix.sdk.msc.api.services.Profiles;
import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.wfn.manager.R;

import java.util.List;

/**
 * Acts as both data source and delegate for its search view, forwarding navigation and clicks to
 * the fragment delegate.
 */
public class MSCSearchFriendsFragment extends MSCBaseFragment implements MSCSearchFriendsView.MSCSearchFriendsViewDataSource, MSCSearchFriendsView.MSCSearchFriendsViewDelegate
{
	public MSCSearchFriendsView mMscSearchFriendsView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.msc_search_friends_fragment, container, false);
		
		mMscSearchFriendsView = (MSCSearchFriendsView) v.findViewById(R.id.msc_search_friends_view);
		mMscSearchFriendsView.setDataSource(this);
		mMscSearchFriendsView.setDelegate(this);
            
	    return v;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();

		MSCManager.getZTrack().friendsAddSearchPageLoad();
	}
	
	@Override
	public void onCloseView(View view)
	{
		mDelegate.onBackButtonClicked();
	}
	
	@Override
	public void onCloseMsc(View view)
	{
		mDelegate.onCloseButtonClicked();
	}
	
	@Override
	public void onInviteEmailClicked(String address)
	{
		((MSCSearchFriendsFragmentDelegate)mDelegate).onInviteEmailClicked(address);
	}

	@Override
	public void onSearchFriend(View view, final String searchText)
	{
		// search text containing '@' is looked up as an email address

		MSCManager.getZTrack().friendsAddSearchPageClick("search");

		// An empty search, or no MeldelixWFN session, does nothing: no request, no tracking of a
		// result and no change to the view.
		if (!TextUtils.isEmpty(searchText) && MscMeldelixApplication.INSTANCE.getSessionManager().getSession(SNID.MeldelixWFN) != null) {
			if (searchText.contains("@") == true) {
				Account.getByEmail(SNID.MeldelixWFN, searchText, new MscResponseListener<AuthAccountInfo>()
					{
						@Override
						public void onSuccess(MscTaskResult<AuthAccountInfo> result)
						{
							onSearchResultValidateInfo(result.getResult());
						}
						
						@Override
						public void onError(MscMeldelixError error)
						{
							MSCManager.getZTrack().friendsAddSearchPageReturn("not_found", "network");
							// Both the email path and the user name path below report the
							// error to the view.
							mMscSearchFriendsView.onSearchError(error.getCode(), error.getMessage(), searchText, true);
						}
					});
			} else {
				// otherwise the search text is treated as a user name
				
				Account.getByUserName(SNID.MeldelixWFN, searchText, new MscResponseListener<AuthAccountInfo>()
					{
						@Override
						public void onSuccess(MscTaskResult<AuthAccountInfo> result)
						{
							onSearchResultValidateInfo(result.getResult());
						}
						
						@Override
						public void onError(MscMeldelixError error)
						{
							MSCManager.getZTrack().friendsAddSearchPageReturn("not_found", "network");
							mMscSearchFriendsView.onSearchError(error.getCode(), error.getMessage(), searchText, false);
						}
					});
			}
		}
	}

	final void onSearchResultValidateInfo(final AuthAccountInfo accountInfo)
	{
		MSCManager.getZTrack().friendsAddSearchPageReturn("found", "network");

		final MscSession session =  MscMeldelixApplication.INSTANCE.getSessionManager().getSession(SNID.MeldelixWFN);

		// A null account or a session lost since the search ends the lookup silently, so the view
		// gets no result after "found" was already tracked.
		if (session != null && accountInfo != null) {
			// accountInfo has zid, use the zid to get the profile

			Profiles.getAllFields(SNID.MeldelixWFN, accountInfo.getZid(),
				new MscResponseListener<List<Profile>>()
				{
					@Override
					public void onSuccess(MscTaskResult<List<Profile>> result)
					{
						Profile friendProfile = null;

						if (result.getResult() != null)
						{
							// The result list may hold other or null entries; only the profile
							// whose zid matches the account's zid is used, and the first match
							// wins.
							for(Profile p:result.getResult()) {
								if (p != null && p.getZid() != null && 
									p.getZid().equals(accountInfo.getZid()) == true) {
									friendProfile = p;
									break;
								}
							}
						}

						// With no matching profile the view is never told, the same as when the
						// profile request fails below.
						if (friendProfile != null)
						{
							// profile retrieved, check if a friend
							final Profile finalProfile = friendProfile;

							Friends.areFriends(friendProfile.getZid(),
								new MscResponseListener<Boolean>()
								{
									@Override
									public void onSuccess(MscTaskResult<Boolean> result)
									{
										// isMe lets the view treat the signed-in user's own
										// account differently from a stranger; it compares zids
										// from the session captured when the account was found.
										boolean isMe = session.getZid().equals(finalProfile.getZid());
										// Assumes areFriends always returns a non-null Boolean; a
										// null result would throw here.
										mMscSearchFriendsView.onSearchResult(finalProfile, result.getResult().booleanValue(), isMe);
									}

									@Override
									public void onError(MscMeldelixError error)
									{
										// error with areFriends api, show result with possibility of adding
										mMscSearchFriendsView.onSearchResult(finalProfile, false, false);
									}
								});
						}
					}

					@Override
					public void onError(MscMeldelixError error)
					{
					}	
				});	
		}
	}
	
	@Override
	public void onCellClicked(View view, String zid)
	{
		MSCManager.getZTrack().friendsAddSearchPageClick("profile");

		((MSCSearchFriendsFragmentDelegate)mDelegate).onCellClicked(zid);
	}
	
	/**
	 * The MSCSearchFriendsFragment delegate interface
	 **/
	public interface MSCSearchFriendsFragmentDelegate extends MSCBaseFragmentDelegate
	{

		/**
		 * This is called when a cell is clicked.
		 * 
		 * @param zid the zid of the user
		 **/
		public void onCellClicked(String zid);
		
		/**
		 * This is called when an email invite cell is clicked
		 * 
		 * @param email the user email string to invite
		 **/
		public void onInviteEmailClicked(String email);
		
	}

}
