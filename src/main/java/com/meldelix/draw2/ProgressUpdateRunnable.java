/*
 * Runnable that passes its stored progress array to the task's onProgressUpdate, on whichever
 * thread runs it.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

// Delivers a progress update to the task.
public class ProgressUpdateRunnable implements Runnable {
    final ZAsyncTask task;
    final Object[] progressValues;

    public ProgressUpdateRunnable(ZAsyncTask asyncTask, Object[] values) {
        this.task = asyncTask;
        this.progressValues = values;
    }

    @Override
    public void run() {
        this.task.onProgressUpdate(this.progressValues);
    }
}
