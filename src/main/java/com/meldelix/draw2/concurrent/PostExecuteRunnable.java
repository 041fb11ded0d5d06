package com.meldelix.draw2.concurrent;


// Delivers the result of the task and marks the task finished.
public class PostExecuteRunnable implements Runnable {
    final ZAsyncTask task;
    final Object result;

    public PostExecuteRunnable(ZAsyncTask asyncTask, Object obj) {
        this.task = asyncTask;
        this.result = obj;
    }

    @Override
    public void run() {
        if (this.task.isCancelled()) {
            this.task.onCancelled(this.result);
        } else {
            this.task.onPostExecute(this.result);
        }
        // Set after the callback, so the task reads as not yet finished while its callback is
        // running.
        this.task._status = ZAsyncTask$Status.FINISHED;
    }
}
