/*
 * Fills the activity's shared toast with a message and an optional icon, then shows it. It also
 * manages the single pending dismiss task that is stored on the activity.
 */
package com.meldelix.draw2;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Shows the game's status toast; with a delay, it hides itself after that many seconds.
 */
public class StatusShowRunnable implements Runnable {
    final GameActivity activity;
    final String message;
    final Drawable icon;
    final float delaySeconds;

    public StatusShowRunnable(GameActivity activity, String message, Drawable icon, float delaySeconds) {
        this.activity = activity;
        this.message = message;
        this.icon = icon;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void run() {
        CustomToast toast = activity.mToast;
        toast.messageView.setText(message);
        toast.iconView.setImageDrawable(icon);
        // A null icon is taken out of the layout with GONE instead of being left as blank space.
        toast.iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        toast.show();
        // The earlier pending dismiss is removed first, so an older show's timer cannot hide this
        // newer message early.
        if (activity.mToastCancelRunnable != null) {
            activity.mToastCancelHandler.removeCallbacks(activity.mToastCancelRunnable);
        }
        // A delay of zero or less leaves the toast up until something else cancels it. For
        // example, 2.5 seconds becomes 2500 ms, and the cast drops any fraction of a millisecond.
        if (delaySeconds > 0) {
            activity.mToastCancelRunnable = new StatusDismissRunnable(activity);
            activity.mToastCancelHandler.postDelayed(activity.mToastCancelRunnable, (long) (delaySeconds * 1000));
        }
    }
}
