/*
 * Toggles following of the profile's user. The followee model is told to follow or unfollow and
 * the header button icon is swapped. The change is then timestamped and logged, and the cached
 * flag is flipped before a toast reports the new state.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.profile.ProfileFragment;

public class ProfileFollowClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    public ProfileFollowClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ProfileFragment.isFollowing(this.fragment)) {
            ProfileFragment.getFolloweeModel(this.fragment).unfollowUser(ProfileFragment.getUserId(this.fragment));
            // After this, the button offers the opposite action.
            ProfileFragment.getHeaderWidget(this.fragment).setAuxiliaryButtonImage(R.drawable.icon_action_bottom_follow_states);
        } else {
            ProfileFragment.getFolloweeModel(this.fragment).followUser(ProfileFragment.getUserId(this.fragment));
            ProfileFragment.getHeaderWidget(this.fragment).setAuxiliaryButtonImage(R.drawable.icon_action_bottom_unfollow_states);
        }
        ProfileFragment.getFolloweeModel(this.fragment).setLastUpdatedTimestamp(System.currentTimeMillis());
        // The event is logged before the flip, so a user who was followed logs unfollow. The toast
        // below reads the flipped flag, so that same click shows the unfollowed text.
        AnalyticsTracker.getInstance().logFlowSimple("friend_gallery", ProfileFragment.isFollowing(this.fragment) ? "unfollow" : "follow", "", ProfileFragment.getUserId(this.fragment));
        ProfileFragment.setFollowing(this.fragment, !ProfileFragment.isFollowing(this.fragment));
        new CustomToast(null, ProfileFragment.isFollowing(this.fragment) ? LanguageManager.getInstance().getStringById(R.string.package_feed, R.string.key_feed_following) : LanguageManager.getInstance().getStringById(R.string.package_feed, R.string.key_feed_unfollowed)).show();
    }
}
