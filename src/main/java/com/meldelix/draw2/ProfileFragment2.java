/*
 * Profile tab of the main pager. It shows a header, a column of settings cells, and the detail
 * text for kids mode, achievements and display name. The profile model is loaded by
 * ProfileLoadTask the first time the tab becomes visible, and refreshProfile redraws the view from
 * that model on resume, on becoming visible, and after loading. Header taps open likes, drawings,
 * followers or followees behind a parental-control check. The logout dialog is created by
 * LogoutClickListener and stored here so onDestroy can close it.
 */
package com.meldelix.draw2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;
import com.meldelix.draw2.model.user.SMProfileModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.UserProfileHeader;
import com.meldelix.draw2.ui.cells.UserSettingsCell;
import com.meldelix.draw2.ui.follows.FolloweesActivity;
import com.meldelix.draw2.ui.follows.FollowersActivity;
import com.meldelix.draw2.ui.profile.ProfileActivity;

/**
 * Fragment displaying user's profile.
 *
 */
public class ProfileFragment2 extends BaseFragment implements ProfileHeaderListener {

	private static final String TAG = ProfileFragment2.class.getSimpleName();

	private View rootView;
	private UserProfileHeader header;
	private UserSettingsCell recommendedGalleriesCell;
	private UserSettingsCell achievementsCell;
	private UserSettingsCell inviteFriendsCell;
	private UserSettingsCell kidsModeCell;
	private UserSettingsCell enterCodeCell;
	private UserSettingsCell settingsCell;
	private UserSettingsCell aboutCell;
	private UserSettingsCell logoutCell;
	private UserSettingsCell editProfileCell;
	/**
	 * Written by ProfileLoadTask; while it is null, refreshProfile does nothing and each
	 * visible-hint call starts another load.
	 */
	SMProfileModel profileModel;
	AlertDialog logoutDialog;
	boolean profileLoaded = false;
	/**
	 * Image URL last applied to the header. Starting as "" means the first non-null URL always
	 * differs from it and triggers a header update.
	 */
	private String displayImageUrl = "";
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		 rootView = inflater.inflate(R.layout.me_profile_fragment, null);
		 header = (UserProfileHeader) rootView.findViewById(R.id.me_profile_header);
		 recommendedGalleriesCell = (UserSettingsCell) rootView.findViewById(R.id.me_profile_recommended_galleries);
		 achievementsCell = (UserSettingsCell) rootView.findViewById(R.id.me_profile_my_achievements);
		 inviteFriendsCell = (UserSettingsCell) rootView.findViewById(R.id.me_profile_invite_friends);
		 kidsModeCell = (UserSettingsCell) rootView.findViewById(R.id.me_profile_kids_mode);
		 enterCodeCell = (UserSettingsCell) rootView.findViewById(R.id.me_profile_enter_code);
		 settingsCell = (UserSettingsCell) rootView.findViewById(R.id.me_profile_settings);
		 aboutCell = (UserSettingsCell) rootView.findViewById(R.id.me_profile_about);
		 logoutCell = (UserSettingsCell) rootView.findViewById(R.id.me_profile_logout);
		 editProfileCell =(UserSettingsCell) rootView.findViewById(R.id.me_edit_profile);
		// clear the timestamps of the user's models
		 String userId = AppCredentials.SHARED_INSTANCE.getUserId();
        clearTimestamp(SomethingApplication.getDataManager().getFollowerModel(userId));
        clearTimestamp(SomethingApplication.getDataManager().getLikesFeedModel(userId));
        clearTimestamp(SomethingApplication.getDataManager().getFolloweeModel(userId));
        clearTimestamp(SomethingApplication.getDataManager().getGalleryFeedModel(userId));
        clearTimestamp(SomethingApplication.getDataManager().getDrawingsGalleryFeedModel(userId));
        clearTimestamp(SomethingApplication.getDataManager().getProfileGalleryFeedModel(userId));
		return rootView;
	}

	@Override
	public void onResume() {
		// visibleToUser is read from BaseFragment, so a resumed tab is redrawn only if it is the
		// one the user sees.
		if (visibleToUser) refreshProfile();
		super.onResume();
	}

	@Override
	public void setUserVisibleHint( final boolean isVisibleToUser) {
		// Runs before the super call and only once the view exists, because refreshProfile uses
		// the header and the cells.
		if (isVisibleToUser && rootView != null) refreshProfile();
		super.setUserVisibleHint(isVisibleToUser);
		// visibleToUser is read after super has handled the hint, and a load starts only while no
		// profile model is held.
		if (visibleToUser && profileModel == null) {
			
			new ProfileLoadTask(this).execute(SomethingApplication.getWorkerHandler());
		}
	}

	public void refreshProfile() {
		// Returns early until the model, its user and the header all exist; after onDestroy the
		// header is null, so late refreshes are ignored.
		if (profileModel == null || profileModel.getUser() == null || header == null) return;
		SMUserVO user = profileModel.getUser();
		// The condition groups as (url non-null and changed) or hasStaleModels(). Example: with
		// displayImageUrl "a", an unchanged URL "a" and no stale models, the header is not set
		// again; a new URL "b" sets it.
		if (user.getDisplayImageUrl() != null  && !user.getDisplayImageUrl().equals(displayImageUrl) || hasStaleModels() )
		{
			// With stale models and a null URL, this stores null; the next refresh then sees any
			// non-null URL as changed.
			displayImageUrl = user.getDisplayImageUrl();
			header.setProfile(profileModel);
			markAllUpdated();
		}
		// The kids-mode cell shows the localized on or off text, depending on whether parental
		// control is activated.
		kidsModeCell.setDetails(LanguageManager.getInstance().getStringById(R.string.package_app, SMParentalControlModel.getInstance().isActivated()
					? R.string.key_app_on : R.string.key_app_off));

		// The achievements cell shows the number of finished quest statuses as a decimal string.
		achievementsCell.setDetails(Integer.toString(SomethingApplication.getDataManager().getQuestStatusModel().getCountOfFinishedStatuses()));
		// The display name comes from the user cache entry for the signed-in id, not from
		// profileModel.
		final SMUserVO cachedUser = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(AppCredentials.SHARED_INSTANCE.getUserId());
		editProfileCell.setDetails(cachedUser.getDisplayName());
		logoutCell.setVisibility(View.VISIBLE);
	}	

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		// Listeners are wired here rather than in onCreateView; the cell fields have already been
		// filled by then.
		inviteFriendsCell.setOnClickListener(new InviteFriendsClickListener(this));
		recommendedGalleriesCell.setOnClickListener(new RecommendedArtistsClickListener(this));
		achievementsCell.setOnClickListener(new MyAchievementsClickListener(this));
		settingsCell.setOnClickListener(new SettingsClickListener(this));
		aboutCell.setOnClickListener(new AboutClickListener(this));
		enterCodeCell.setOnClickListener(new EnterCodeClickListener(this));
		kidsModeCell.setOnClickListener(new ParentalControlsClickListener(this));
		header.setListener(this);
		editProfileCell.setOnClickListener(new EditProfileClickListener(this));
		logoutCell.setOnClickListener(new LogoutClickListener(this));
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onLikesClicked() {
		AnalyticsTracker.getInstance().logFlowSimple("likes", 
				"", "clicked", AppCredentials.mGetUserId());
		// Each header callback logs analytics first, then opens its screen only if the
		// parental-control check passes; the check takes the activity so it can show its dialog.
		if (SMParentalControlModel.getInstance().isAvailableWithDialog(getActivity())) {
			Intent intent = new Intent(getSherlockActivity(), ProfileActivity.class);
			intent.putExtra(ProfileActivity.EXTRA_IDENTIFIER, profileModel.getUserId());
			// Likes and drawings open the same ProfileActivity for this user, and differ only in
			// feed type: 1 here, 0 in onDrawingsClicked.
			intent.putExtra(ProfileActivity.EXTRA_FEED_TYPE, 1);
			startActivity(intent);
		}
	}
	
	@Override
	public void onFollowingClicked() {
		AnalyticsTracker.getInstance().logFlowSimple("following", 
				"", "clicked", AppCredentials.mGetUserId());
		if (SMParentalControlModel.getInstance().isAvailableWithDialog(getActivity())) {
			Intent intent = new Intent();
			intent.setClass(getSherlockActivity(), FolloweesActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onFollowersClicked() {
		AnalyticsTracker.getInstance().logFlowSimple("followers", 
				"", "clicked", AppCredentials.mGetUserId());
		if (SMParentalControlModel.getInstance().isAvailableWithDialog(getActivity())) {
			Intent intent = new Intent();
			intent.setClass(getSherlockActivity(), FollowersActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDrawingsClicked() {
		AnalyticsTracker.getInstance().logFlowSimple("drawings", 
				"", "clicked", AppCredentials.mGetUserId());
		if (SMParentalControlModel.getInstance().isAvailableWithDialog(getActivity())) {
			Intent intent = new Intent(getSherlockActivity(), ProfileActivity.class);
			intent.putExtra(ProfileActivity.EXTRA_IDENTIFIER, profileModel.getUserId());
			intent.putExtra(ProfileActivity.EXTRA_FEED_TYPE, 0);
			startActivity(intent);
		}
	}
	
	@Override
	public void onDestroy() 
	{
		// The stored logout dialog is dismissed before the header is released.
		UiUtils.dismissDialogSafely(logoutDialog);
		// Detaching the listener and clearing the header makes refreshProfile and a late
		// ProfileLoadTask completion return early instead of touching the view.
		header.setListener(null);
		header = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(final int requestCode,final int resultCode,final Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 1000, whatever the result code, the header is re-applied from the held
        // model, and its image URL is recorded so the next refreshProfile skips the header unless
        // the URL changes or models are stale.
        if (requestCode == 1000 && profileModel != null)
        {
        	displayImageUrl = profileModel.getUser().getDisplayImageUrl();
			header.setProfile(profileModel);
			
			final SMUserVO cachedUser = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(AppCredentials.SHARED_INSTANCE.getUserId());
			editProfileCell.setDetails(cachedUser.getDisplayName());
        }
    }
	
	 
}
