/*
 * Runnable that shows a localized unexpected-error toast through the sync manager, then finishes
 * the game activity.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

/**
 * A move came in with no match open: the user is told and the game closes.
 */
public class NoCurrentMatchRunnable implements Runnable {
    final GameActivity activity;

    public NoCurrentMatchRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The toast goes through the sync manager, not the activity, before the activity is
        // finished.
        SomethingApplication.getSyncManager().show(new ErrorToast(LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_unexpectederror)));
        activity.finish();
    }
}
