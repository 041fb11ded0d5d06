/*
 * Finishes the game activity only, exactly as ReturnToMenuRunnable does, so the next screen is
 * whatever lies beneath the game.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Leaves the game for the match list.
 */
public class ReturnToMenuWithMatchRunnable implements Runnable {
    final GameActivity activity;

    public ReturnToMenuWithMatchRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
