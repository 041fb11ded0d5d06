/*
 * Keeps at most one confirmation on the game activity: any previous one is dismissed first, and
 * the new one closes only through its single button, which clears the activity's field and queues
 * an empty-object answer for pid.
 */
package com.meldelix.draw2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Shows the game's confirmation; its button answers the game's request.
 */
public class ShowConfirmationRunnable implements Runnable, DialogInterface.OnClickListener {
    final GameActivity activity;
    final String title;
    final String message;
    final String ok;
    final int pid;

    public ShowConfirmationRunnable(GameActivity activity, String title, String message, String ok, int pid) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.ok = ok;
        this.pid = pid;
    }

    @Override
    public void run() {
        // Dismissing first keeps a second request from stacking a dialog whose reference would
        // otherwise be overwritten.
        UiUtils.dismissDialogSafely(activity.mConfirmDialog);
        activity.mConfirmDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, this)
                .setCancelable(false)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared so a later run does not try to dismiss a dialog that is already closed.
        activity.mConfirmDialog = null;
        activity.queueBridgeCallback(pid, "{}");
    }
}
