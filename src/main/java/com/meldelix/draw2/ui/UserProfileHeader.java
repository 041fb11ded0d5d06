/*
 * Shows a profile header for either a user or a tag gallery: a name line, a bio or tag
 * description, a picture, and four count cells (drawings, followers, following, liked). setProfile
 * starts user mode and setTagName starts tag mode; a non-null tagName is what selects tag mode
 * everywhere. Each entry point loads models from the data manager, binds views from the counts
 * those models already hold, and then starts background tasks on the app's worker handler. Picture
 * loads come back through the BitmapCallback methods and are posted to the main looper. Click
 * listeners and the weakly held ProfileHeaderListener reach the loaded models through the getters.
 */
package com.meldelix.draw2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.BitmapCallback;
import com.meldelix.draw2.BitmapUpdateRunnable;
import com.meldelix.draw2.DrawingsClickListener;
import com.meldelix.draw2.FollowersClickListener;
import com.meldelix.draw2.FollowingClickListener;
import com.meldelix.draw2.LikedClickListener;
import com.meldelix.draw2.LoadFollowCountTask;
import com.meldelix.draw2.LoadFollowStatusTask;
import com.meldelix.draw2.LoadLikesCountTask;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.NumberFormatUtils;
import com.meldelix.draw2.ProfileHeaderListener;
import com.meldelix.draw2.UserFetchCallback;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedModel;
import com.meldelix.draw2.model.feed.SMLikesFeedModel;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.model.user.SMProfileModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UserProfileHeader extends RelativeLayout implements BitmapCallback {

	private final SMUserNameTextView nameView;
	private final TextView detailsView;
	private final ImageView pictureView;
	private final SMTextView drawingsCountView;

	private final SMTextView drawingsLabelView;

	private final LinearLayout drawingsLayout;
	private final SMTextView followingCountView;

	private final SMTextView followingLabelView;

	private final LinearLayout followingLayout;
	private final SMTextView followersCountView;

	private final SMTextView followersLabelView;

	private final LinearLayout followersLayout;
	private final SMTextView likedCountView;

	private final SMTextView likedLabelView;

	private final LinearLayout likedLayout;
	private final ImageView badgeView;

	/**
	 * Null in tag mode; in user mode it comes from the profile or from onUserFetched, and
	 * bindViews reads it whenever tagName is null.
	 */
	private SMUserVO user;
	private SMFollowerModel followerModel;
	private SMFolloweeModel followeeModel;
	private SMFeedModel feedModel;
	private SMLikesFeedModel likesFeedModel;
	/**
	 * When non-null, the header is in tag mode; bindViews drops its first character, so "#art"
	 * displays as "art" and an empty value makes substring(1) throw.
	 */
	private String tagName;
	/**
	 * Held weakly so the header does not keep the listener alive; getListener returns null when
	 * none was set or the referent was collected.
	 */
	private WeakReference<ProfileHeaderListener> listenerRef;

	/**
	 * Main-looper handler, set to null in onDetachedFromWindow, so code that reads this public
	 * field after detach gets null.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	public void setListener(ProfileHeaderListener profileHeaderListener) {
		listenerRef = new WeakReference<ProfileHeaderListener>(profileHeaderListener);
	}

	public ProfileHeaderListener getListener() {
		return listenerRef == null ? null : listenerRef.get();
	}

	public SMUserVO getUser() {
		return user;
	}

	public SMFollowerModel getFollowerModel() {
		return followerModel;
	}

	public SMFeedModel getFeedModel() {
		return feedModel;
	}

	public SMLikesFeedModel getLikesFeedModel() {
		return likesFeedModel;
	}

	/**
	 * A fetched user is shown once it arrives; runs on the main thread.
	 */
	public void onUserFetched(SMUserVO fetchedUser) {
		// A null result is ignored, so the header keeps whatever it showed before.
		if (fetchedUser != null) {
			user = fetchedUser;
			refreshProfile();
		}
	}

	public void setPictureBitmap(Bitmap bitmap) {
		pictureView.setImageBitmap(bitmap);
	}

	/**
	 * The badge marks a user whom the signed-in user follows.
	 */
	public void setBadgeVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the badge's space in the layout, so nearby views do not
		// shift when it toggles.
		badgeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public UserProfileHeader(Context context) {
		this(context, null);
	}

	public UserProfileHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserProfileHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflates into this view itself, so the findViewById calls below find the layout's
		// children directly.
		LayoutInflater.from(getContext()).inflate(R.layout.profile_header_cell, this);

		nameView = (SMUserNameTextView) findViewById(R.id.profile_name);
		detailsView = (TextView) findViewById(R.id.profile_details);

		drawingsLayout = (LinearLayout) findViewById(R.id.profile_drawings);
		followersLayout = (LinearLayout) findViewById(R.id.profile_followers);
		followingLayout = (LinearLayout) findViewById(R.id.profile_following);
		likedLayout = (LinearLayout) findViewById(R.id.profile_liked);

		// The count cells start disabled; bindViews enables each one only when its count is above
		// 0.
		drawingsLayout.setEnabled(false);
		followersLayout.setEnabled(false);
		followingLayout.setEnabled(false);
		likedLayout.setEnabled(false);

		pictureView = (ImageView) findViewById(R.id.profile_picture);
		badgeView = (ImageView) findViewById(R.id.profile_badge);

		followersLayout.setOnClickListener(new FollowersClickListener(this));
		followingLayout.setOnClickListener(new FollowingClickListener(this));
		drawingsLayout.setOnClickListener(new DrawingsClickListener(this));
		likedLayout.setOnClickListener(new LikedClickListener(this));

		// Count and label ids are looked up inside each cell's own layout.
		drawingsCountView = (SMTextView) drawingsLayout.findViewById(R.id.drawings_profile_header_count);
		drawingsLabelView = (SMTextView) drawingsLayout.findViewById(R.id.drawings_profile_header_label);

		followersCountView = (SMTextView) followersLayout.findViewById(R.id.followers_profile_header_count);
		followersLabelView = (SMTextView) followersLayout.findViewById(R.id.followers_profile_header_label);

		followingCountView = (SMTextView) followingLayout.findViewById(R.id.following_profile_header_count);
		followingLabelView = (SMTextView) followingLayout.findViewById(R.id.following_profile_header_label);

		likedCountView = (SMTextView) likedLayout.findViewById(R.id.liked_profile_header_count);
		likedLabelView = (SMTextView) likedLayout.findViewById(R.id.liked_profile_header_label);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Tag mode loads only the follower model and the tag gallery feed, keyed by the tag;
	 * followeeModel and likesFeedModel are left unchanged.
	 */
	public void loadUserModels(String tag) {
		this.followerModel = SomethingApplication.getDataManager().getFollowerModel(tag);
		this.feedModel = SomethingApplication.getDataManager().getTagGalleryFeedModel(tag);
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;

		// Followers gets the right-edge background because bindViews hides the following and liked
		// cells in tag mode.
		followersLayout.setBackgroundResource(R.drawable.cell_footer_right_bg);

		// Models must load before bindViews reads them; the background count tasks start
		// afterwards.
		loadUserModels(tagName);
		bindViews();
		loadFeedCounts();
		loadFollowCounts();
	}

	public void setProfile(SMProfileModel profile) {
		user = profile.getUser();

		// With no user in the profile, a UserFetchCallback for this header goes to the user cache,
		// and the views stay as they were until onUserFetched gets a non-null user.
		if (user == null) {
			SomethingApplication.getDataManager().getUserCacheModel().getUser(profile.getUserId(), new UserFetchCallback(this));
		} else {
			refreshProfile();
		}
	}

	/**
	 * User mode loads all four models keyed by the user id, so every count cell has a source.
	 */
	public void loadProfileModels(String userId) {
		this.followeeModel = SomethingApplication.getDataManager().getFolloweeModel(userId);
		this.followerModel = SomethingApplication.getDataManager().getFollowerModel(userId);
		this.feedModel = SomethingApplication.getDataManager().getDrawingsGalleryFeedModel(userId);
		this.likesFeedModel = SomethingApplication.getDataManager().getLikesFeedModel(userId);
	}

	/**
	 * Requires user to be non-null unless a tag is shown; models must load before bindViews reads
	 * their counts.
	 */
	public void refreshProfile() {
		// A tag has no user; its header shows the tag's models.
		if (tagName != null) {
			loadUserModels(tagName);
		} else {
			loadProfileModels(user.getUserId());
		}

		// Binds the counts the models hold right now; the tasks started below run after this.
		bindViews();

		loadFeedCounts();
		loadFollowCounts();
		loadPendingState();
	}

	public void bindViews() {

		// set name
		if (tagName == null) {
			nameView.setUserVO(user);
			detailsView.setText(user.getBio());
		} else {
			// The tag is shown in quotes without its first character, e.g. "#art" becomes "art" in
			// quotes.
			nameView.setText("\"" + tagName.substring(1) + "\"");
			Map<String, Object> tagParam = new HashMap<String, Object>();
			tagParam.put("tag", tagName.substring(1));
			detailsView.setText(LanguageManager.getInstance().getFormattedStringById(R.string.package_profile, R.string.key_profile_drawings_tagged, tagParam));
		}

		// load profile/avatar image
		badgeView.setVisibility(View.INVISIBLE);

		// In tag mode these cells are GONE, so they take no space and the followers cell is the
		// last one shown.
		followingLayout.setVisibility(tagName == null ? View.VISIBLE : View.GONE);
		likedLayout.setVisibility(tagName == null ? View.VISIBLE : View.GONE);

		Drawable dr;

		if (tagName != null) {
			// feedModel must be non-null here, which loadUserModels provides in tag mode; the
			// most-liked item's image stands for the tag, and the default drawable is used when
			// there is none.
			SMFeedItemVO item = feedModel.getMostLikedFeedItem();

			if (item == null) {
				dr = getResources().getDrawable(R.drawable.tag_gallery_default_profile);
			} else {
				// The returned drawable is shown at once; this header is passed as the callback,
				// so a later onBitmapLoaded can replace it.
				dr = SomethingApplication.getBitmapManager().getDrawableAsync(item.getImageUrlWithSizeParams(), this, R.drawable.tag_gallery_default_profile, "feed");
			}
		} else {
			dr = SomethingApplication.getBitmapManager().getDrawableAsync(user.getDisplayImageUrl(), this, R.drawable.dummy_default_profile_0, "profile");
		}

		pictureView.setImageDrawable(dr);

		// set up counts

		int drawingCount = (feedModel == null) ? 0 : feedModel.drawCount();
		// A model that was never loaded or was cleared counts as 0.
		int followerCount = (followerModel == null) ? 0 : followerModel.getIdCount();
		int followeeCount = (followeeModel == null) ? 0 : followeeModel.getIdCount();
		int likeCount = (likesFeedModel == null) ? 0 : likesFeedModel.drawCount();

		// A cell is clickable only when it has something to list, e.g. 0 followers leaves the
		// followers cell disabled.
		drawingsLayout.setEnabled(drawingCount > 0);
		followersLayout.setEnabled(followerCount > 0);
		followingLayout.setEnabled(followeeCount > 0);
		likedLayout.setEnabled(likeCount > 0);

		updateCount(drawingCount, drawingsCountView, drawingsLabelView);
		updateCount(followerCount, followersCountView, followersLabelView);
		updateCount(followeeCount, followingCountView, followingLabelView);
		updateCount(likeCount, likedCountView, likedLabelView);
	}

	/**
	 * Runs on the app's worker handler so the header is not blocked on the main thread while
	 * counts load.
	 */
	private void loadFeedCounts() {
		new LoadLikesCountTask(this).execute(SomethingApplication.getWorkerHandler());
	}

	private void loadFollowCounts() {
		new LoadFollowCountTask(this).execute(SomethingApplication.getWorkerHandler());
	}

	private void loadPendingState() {
		// Starts the follow-status task with pending set to false.
		loadFollowStatus(false);
	}

	private void loadFollowStatus(boolean pending) {
		new LoadFollowStatusTask(this, pending).execute(SomethingApplication.getWorkerHandler());
	}

	/**
	 * The formatted count is always shown, but the highlight color is applied only when the count
	 * is positive; a count of 0 leaves both colors as they were.
	 */
	private void updateCount(int count, SMTextView countView, SMTextView labelView) {
		countView.setText(NumberFormatUtils.formatCompact(count));
		if (count > 0) {
			countView.setTextColor(getResources().getColor(R.color.text_profile_header_value));
			labelView.setTextColor(getResources().getColor(R.color.text_profile_header_value));
		}
	}

	public void setEditClickListener(OnClickListener editClickListener) {
	}

	/**
	 * Drawings and liked act as left and right tabs; selecting one resets the other to its normal
	 * background.
	 */
	public void showDrawingsSelected() {
		drawingsLayout.setBackgroundResource(R.drawable.cell_footer_left_over);
		likedLayout.setBackgroundResource(R.drawable.cell_footer_right_bg);
	}

	public void showLikedSelected() {
		likedLayout.setBackgroundResource(R.drawable.cell_footer_right_over);
		drawingsLayout.setBackgroundResource(R.drawable.cell_footer_left_bg);
	}

	@Override
	public void onBitmapLoaded(Bitmap bm, String url) {
		// The callback may arrive off the main thread, so the bitmap is wrapped in a
		// BitmapUpdateRunnable with this header and posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new BitmapUpdateRunnable(this, bm));
	}

	@Override
	public void onBitmapFailed(String url) {
	}

	@Override
	public boolean wantsThumbnail() {
		return false;
	}

	/**
	 * After this, the count reads in bindViews treat every model as missing and report 0.
	 */
	public void clearModels() {
		this.feedModel = null;
		this.followeeModel = null;
		this.followerModel = null;
		this.likesFeedModel = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared before the superclass detach; see the handler field.
		handler = null;

		super.onDetachedFromWindow();
	}

}
