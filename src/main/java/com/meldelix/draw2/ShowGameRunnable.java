/*
 * Opens the game at gameUrl through showGameWithoutMECOCheck, for use once that check has passed;
 * running it directly skips the check.
 */
package com.meldelix.draw2;

import android.app.Activity;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Opens the game once the shop check has run.
 */
public class ShowGameRunnable implements Runnable {
    final Activity activity;
    final String gameUrl;

    public ShowGameRunnable(Activity activity, String gameUrl) {
        this.activity = activity;
        this.gameUrl = gameUrl;
    }

    @Override
    public void run() {
        GameActivity.showGameWithoutMECOCheck(activity, gameUrl);
    }
}
