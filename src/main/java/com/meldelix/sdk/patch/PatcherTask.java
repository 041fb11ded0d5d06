package com.meldelix.sdk.patch;

import com.meldelix.sdk.patch.task.BaseTask;

import java.util.concurrent.FutureTask;

/**
 * Future that wraps a patcher BaseTask so it can run on the patcher's executor, and leaves the
 * patcher's task queue when it finishes.
 */
public class PatcherTask extends FutureTask<Void> {

    final Patcher patcher;
    private final BaseTask mTask;

    public PatcherTask(Patcher patcher, BaseTask task) {
        super(task, null);
        this.patcher = patcher;
        this.mTask = task;
    }

    public boolean cancel() {

        // call cancel on the wrapped task as well, so that any
        // long running operation it performs can stop.
        this.mTask.cancel();
        // Passing false means a running thread is not interrupted; stopping relies on the wrapped
        // task's own cancel.
        return super.cancel(false);
    }

    @Override
    protected void done() {
        // Runs on completion, cancellation or failure, so the task always leaves the queue.
        this.patcher.removeFromTaskQueue(this);
    }

    /**
     * Allows access to the task that the executor is currently processing from our thread pool.
     * This gives us the ability to "attach" to a specific task and cancel it if we want to.
     *
     * @return the wrapped task
     */
    public BaseTask getBaseTask() {
        return this.mTask;
    }
}
