/*
 * Opens the profile of userId from the game activity, then finishes the game, so back from the
 * profile skips it.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.ui.profile.ProfileActivity;

/**
 * Leaves the game for a user's profile.
 */
public class ReturnToUserDetailsRunnable implements Runnable {
    final GameActivity activity;
    final String userId;

    public ReturnToUserDetailsRunnable(GameActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void run() {
        ProfileActivity.openProfile(activity, userId);
        activity.finish();
    }
}
