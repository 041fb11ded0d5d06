/*
 * Finishes the game activity and nothing else, so the user lands on whatever activity lies beneath
 * it in the back stack.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Leaves the game for the screen it was opened from.
 */
public class ReturnToMenuRunnable implements Runnable {
    final GameActivity activity;

    public ReturnToMenuRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
