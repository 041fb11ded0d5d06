/*
 * Wraps message in an ErrorToast and passes it to the application's sync manager, which shows it
 * independently of the game activity.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;

/**
 * Shows the game's error message.
 */
public class ShowErrorRunnable implements Runnable {
    final GameActivity activity;
    final String message;

    public ShowErrorRunnable(GameActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        SomethingApplication.getSyncManager().show(new ErrorToast(message));
    }
}
