/*
 * Followee screen built on FollowsActivity. It supplies the followee model for the inherited
 * userId from the application's data manager, a localized "following" title, and a refresh posted
 * to the main thread after the base adapter setup.
 */
package com.meldelix.draw2.ui.follows;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.FolloweesRefreshRunnable;
import com.meldelix.draw2.FollowsActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMFollowerModel;

public class FolloweesActivity extends FollowsActivity {

    @Override
    protected SMFollowerModel trimInstances() {
        return SomethingApplication.getDataManager().getFolloweeModel(super.userId);
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_profile, R.string.key_profile_following_title);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Posting queues the refresh on the main looper, so it runs after setupAdapter and the
        // code that called it have returned, not inside them.
        new Handler(Looper.getMainLooper()).post(new FolloweesRefreshRunnable(this));
    }

    /**
     * Static helper
     * @param context
     * @param userId - The userId should be the user you want to show followees of.
     */
    public static void launch(Context context, String userId) {
        Intent intent = new Intent(context, FolloweesActivity.class);
        // NEW_TASK allows starting this screen from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }
}
