/*
 * Touch listener for the game frame. It consumes every touch while the loading dialog is showing
 * and otherwise returns false, so normal touch handling continues. Once GameInitializedRunnable
 * clears the dialog field, touches always pass.
 */
package com.meldelix.draw2;

import android.view.MotionEvent;
import android.view.View;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Touches on the game frame go on to the GL view, which the game reads them from; while the
 * loading dialog shows they are swallowed.
 */
public class GameTouchListener implements View.OnTouchListener {
    final GameActivity activity;

    public GameTouchListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.screenLoadingProgressDialog != null && activity.screenLoadingProgressDialog.isShowing();
    }
}
