package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;

/**
 * Cell view showing a user with a follow button.
 */
public class FollowUserCellView extends RelativeLayout implements BitmapCallback {

    ImageView profileImage;

    private ImageView followButton;
    private TextView displayNameView;
    private TextView usernameView;
    private View divider;

    /** Flag indicating that the user is followed by you. */
    private boolean followed;

    /** UserID of the user in this cell. */
    String userId;

    /**
     * Passed into analytics as the flow name when the follow button is clicked.
     */
    String relationLabel;

    /**
     * Constructor.
     */
    public FollowUserCellView(Context context) {
        super(context);
        this.initViews();
    }

    public void initViews() {
        // Inflate the view
        inflate(getContext(), R.layout.follow_list_cell, this);

        com.meldelix.draw2.UiUtils.setBackgroundCompat(this, this.getResources().getDrawable(R.drawable.user_cell_bg));

        // Look up views
        this.displayNameView = (TextView) this.findViewById(R.id.follow_user_displayname);
        this.usernameView = (TextView) this.findViewById(R.id.follow_user_username);
        this.profileImage = (ImageView) this.findViewById(R.id.follow_user_image);
        this.followButton = (ImageView) this.findViewById(R.id.follow_user_button);
        this.divider = this.findViewById(R.id.cell_divider);

        this.followButton.setOnClickListener(followClickListener);
        // A fresh cell shows the unfollowed state until bind sets the real one.
        this.setFollowed(false);
    }

    /**
     * Sets whether or not the cell divider should be displayed.
     */
    public void setDividerVisible(boolean dividerVisible) {
        this.divider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
    }

    public void bind(SMUserVO userVO, boolean followed, String relationLabel) {
        // Stored for the click listener and the follow task, which read it later.
        this.userId = userVO.getUserId();

        // Tag usernames are URL-decoded before display.
        if (isTag(userVO)) {
            // Hashtags should be displayed as just $username
            this.usernameView.setText(GameStringUtils.decodeUrl(userVO.getUsername()));
        } else {
            // Users are displayed as $displayname, or $username if there is none
            this.usernameView.setText(userVO.getDisplayName() == null ? userVO.getUsername() : userVO.getDisplayName());
        }

        // The display name view is never displayed
        this.displayNameView.setVisibility(View.GONE);

        // Set profile picture
        this.profileImage.setTag(userVO.getDisplayImageUrl());
        // The image tag is set to the URL before loading, so a late bitmap can be matched against
        // it.
        this.relationLabel = relationLabel;
        if (isTag(userVO)) {
            // If it's a hash tag, display the default
            this.profileImage.setImageResource(R.drawable.tag_gallery_default_profile);
        } else {
            // If it's a user, cache the profile picture
            Drawable d = SomethingApplication.getBitmapManager().getDrawableAsync(userVO.getDisplayImageUrl(),
                    this, R.drawable.dummy_default_profile_0, "profile");
            this.profileImage.setImageDrawable(d);
        }

        // Hides the follow button on the current user's own row. The match ignores case.
        if (userVO.getUserId().equalsIgnoreCase(AppCredentials.SHARED_INSTANCE.getUserId())) {
            this.followButton.setVisibility(View.GONE);
        } else {
            // setFollowed makes the button visible again, which undoes the hide left on a recycled
            // cell.
            this.setFollowed(followed);
        }
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean getFollowed() {
        return this.followed;
    }

    /**
     * Sets whether this cell should display as followed or not.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
        // Always shows the button, even on a cell that bind hid earlier.
        this.followButton.setVisibility(View.VISIBLE);
        this.followButton.setImageResource(this.followed ? R.drawable.button_following_selector : R.drawable.button_follow_selector);
    }

    /**
     * Sets the click listener for the follow button
     */
    public void setFollowClickListener(View.OnClickListener listener) {
        this.followButton.setOnClickListener(listener);
    }

    /*
     * On click listener for the follow button.
     */
    public final OnClickListener followClickListener = new FollowButtonClickListener(this);

    /** {@inheritDoc} */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {
        // Need to set the bitmap on the UI thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Callbacks may arrive on any thread, and views must be changed on the main thread.
        mainHandler.post(new ProfileImageApplyRunnable(this, url, bitmap));
    }

    /** {@inheritDoc} */
    @Override
    public void onBitmapFailed(String url) {
    }

    /** {@inheritDoc} */
    @Override
    public boolean wantsThumbnail() {
        return false;
    }

    /** A hashtag "user" is one whose username starts with '#' (or its URL form "%23"). */
    private static boolean isTag(SMUserVO userVO) {
        String name = userVO.getUsername();
        return name != null && (name.startsWith("#") || name.startsWith("%23"));
    }
}
