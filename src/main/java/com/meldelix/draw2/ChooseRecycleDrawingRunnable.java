/*
 * Starts the recycled-drawing chooser with the native request's pid as the request code, so the
 * result that reaches the activity carries the pid it must answer. The pid must not be negative,
 * because a negative request code starts the screen without any result coming back.
 */
package com.meldelix.draw2;

import android.content.Intent;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.ui.recycled.RecycledDrawingChooserActivity;

/**
 * Opens the chooser of the user's earlier drawings; its result answers the game's request.
 */
public class ChooseRecycleDrawingRunnable implements Runnable {
    final GameActivity activity;
    final int pid;

    public ChooseRecycleDrawingRunnable(GameActivity activity, int pid) {
        this.activity = activity;
        this.pid = pid;
    }

    @Override
    public void run() {
        activity.startActivityForResult(new Intent(activity, RecycledDrawingChooserActivity.class), pid);
    }
}
