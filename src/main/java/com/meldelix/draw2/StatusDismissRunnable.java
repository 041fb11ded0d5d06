/*
 * Cancels the activity's status toast when run; StatusShowRunnable posts it with a delay on the
 * activity's cancel handler.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Hides the game's status toast.
 */
public class StatusDismissRunnable implements Runnable {
    final GameActivity activity;

    public StatusDismissRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mToast.cancel();
    }
}
