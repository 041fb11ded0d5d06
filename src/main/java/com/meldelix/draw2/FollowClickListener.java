/*
 * On a tap, toggles whether the signed-in user follows the promoted gallery's sponsor, updates the
 * owning cell's follow icon and enqueues a toast naming the new state.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.net.AppCredentials;

class FollowClickListener implements View.OnClickListener {
    final PromoGalleryCell owner;
    
    FollowClickListener(PromoGalleryCell owner) {
        this.owner = owner;
    }
    
    @Override public void onClick(View v) {
        SMFolloweeModel followee = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
        // The cached state decides the toggle: for a sponsor not followed yet, following becomes
        // true and followUser runs.
        boolean following = !followee.isFollowingCached(owner.promo.getSponsorId());

        if (following)
            followee.followUser(owner.promo.getSponsorId());
        else
            followee.unfollowUser(owner.promo.getSponsorId());

        owner.updateFollowButton(following);

        CustomToast ping = new CustomToast(null, following ? "Following" : "Not Following");
        SomethingApplication.getSyncManager().enqueue(ping);
    }
}
