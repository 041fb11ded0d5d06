/*
 * Toggles a follow cell when its button is tapped. It first stamps the signed-in user's followee
 * model with the current time, then flips the cell's state at once so the UI changes without
 * waiting for the request. It then queues a FollowUpdateTask on the worker handler, logs the
 * action under the cell's relation label, and shows a toast. The model is looked up by the
 * signed-in user's id, not by cell.userId, so the change is recorded on the viewer's own followee
 * list.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.net.AppCredentials;

/** On click listener for the follow button. */
class FollowButtonClickListener implements View.OnClickListener {

    final FollowUserCellView cell;

    FollowButtonClickListener(FollowUserCellView cell) {
        this.cell = cell;
    }

    public void onClick(View v) {
        // Save these relationships on the user's own user vo, not the user who visit
        SMFolloweeModel followeeModel = SomethingApplication.getDataManager().getFolloweeModel(
                AppCredentials.SHARED_INSTANCE.getUserId());

        followeeModel.setLastUpdatedTimestamp(System.currentTimeMillis());

        // Optimistic UI
        boolean isFollowRequest = !this.cell.getFollowed();
        // The request is the inverse of what the cell shows now, so a cell that shows followed
        // sends an unfollow.
        this.cell.setFollowed(isFollowRequest);

        // Send follow/unfollow request
        FollowUpdateTask task = new FollowUpdateTask(this, isFollowRequest, followeeModel);
        task.execute(SomethingApplication.getWorkerHandler());

        // Log
        AnalyticsTracker.getInstance().logFlowSimple(
                cell.relationLabel,
                isFollowRequest ? "follow" : "unfollow",
                "",
                cell.userId);

        // Show feedback
        LanguageManager lm = LanguageManager.getInstance();
        CustomToast toast = new CustomToast(
                null,
                lm.getStringById(
                        R.string.package_feed,
                        isFollowRequest
                                ? R.string.key_feed_following
                                : R.string.key_feed_unfollowed));

        SomethingApplication.getSyncManager().show(toast);
    }
}
