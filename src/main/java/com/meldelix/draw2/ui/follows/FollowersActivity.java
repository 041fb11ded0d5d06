/*
 * Follower screen built on FollowsActivity. It supplies the follower model for the inherited
 * userId from the application's data manager, a localized "followers" title, and a refresh posted
 * to the main thread after the base adapter setup.
 */
package com.meldelix.draw2.ui.follows;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.FollowersRefreshRunnable;
import com.meldelix.draw2.FollowsActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMFollowerModel;

public class FollowersActivity extends FollowsActivity {

    @Override
    protected SMFollowerModel trimInstances() {
        return SomethingApplication.getDataManager().getFollowerModel(super.userId);
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_profile, R.string.key_profile_followers_title);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Posting queues the refresh on the main looper, so it runs after setupAdapter and its
        // caller have finished.
        new Handler(Looper.getMainLooper()).post(new FollowersRefreshRunnable(this));
    }

    /**
     * Static helper
     * @param context
     * @param userId - The userId should be the user you want to show followers of.
     */
    public static void launch(Context context, String userId) {
        Intent intent = new Intent(context, FollowersActivity.class);
        // NEW_TASK allows a non-Activity context to launch this screen; the user id travels in the
        // "userId" extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

}
