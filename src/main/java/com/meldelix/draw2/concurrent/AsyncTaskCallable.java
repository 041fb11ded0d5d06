package com.meldelix.draw2.concurrent;


// Callable to run the doInBackground method and publish its result.
public class AsyncTaskCallable extends TaskCallable {
    final ZAsyncTask task;

    public AsyncTaskCallable(ZAsyncTask asyncTask) {
        this.task = asyncTask;
    }

    @Override
    public Object call() {
        Object result = this.task.doInBackground(params);
        this.task.publishResult(result);
        return result;
    }
}
