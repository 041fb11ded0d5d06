/*
 * Dismisses the game's loading dialog and clears the field. The null also lets GameTouchListener
 * stop consuming touches, because it checks the field before calling isShowing.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;

/**
 * The game is up: the loading dialog goes away.
 */
public class GameInitializedRunnable implements Runnable {
    final GameActivity activity;

    public GameInitializedRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UiUtils.dismissDialogSafely(activity.screenLoadingProgressDialog);
        activity.screenLoadingProgressDialog = null;
    }
}
