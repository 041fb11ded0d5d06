/*
 * Requests the application's initial screen before finishing the game activity, so the game closes
 * only after the next screen has been asked for.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;

/**
 * A drawing made in the tutorial is not shared: the game closes onto the main screen.
 */
public class TutorialShareFinishedRunnable implements Runnable {
    final GameActivity activity;

    public TutorialShareFinishedRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SomethingApplication.getInstance().startInitialScreen();
        activity.finish();
    }
}
