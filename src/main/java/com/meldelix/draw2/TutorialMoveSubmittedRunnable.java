/*
 * Asks the application for the initial screen first and only then finishes the game activity, so
 * the game closes after its successor has been requested.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;

/**
 * The tutorial's first move is sent: the game closes onto the match list.
 */
public class TutorialMoveSubmittedRunnable implements Runnable {
    final GameActivity activity;

    public TutorialMoveSubmittedRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SomethingApplication.getInstance().startInitialScreen();
        activity.finish();
    }
}
