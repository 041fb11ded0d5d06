/*
 * Marks dependencies ready on the application reached through the task's parent, then runs the
 * parent's onDone callback if one was supplied.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

class SetupCompleteRunnable implements Runnable {
    final SetupTask task;

    SetupCompleteRunnable(final SetupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SomethingApplication.setDependenciesReady(this.task.parent.app, true);
        if (this.task.parent.onDone != null) {
            this.task.parent.onDone.run();
        }
    }
}
