/*
 * A FutureTask that passes the callable's outcome to its ZAsyncTask once the future completes. A
 * normal result goes to publishResult, and so does null after cancellation. Failures come back out
 * of done() wrapped in a RuntimeException.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

 // Publishes the task's result on the job completion
public class AsyncTaskFuture extends FutureTask {
    final ZAsyncTask task;

    public AsyncTaskFuture(ZAsyncTask asyncTask, Callable callable) {
        super(callable);
        this.task = asyncTask;
    }

    @Override
    protected void done() {
        try {
            // done() runs only after the future has completed, so get() returns at once instead of
            // blocking.
            Object result = get();
            task.publishResult(result);
        } catch (InterruptedException e) {

        } catch (ExecutionException e) {
            // The exception thrown by the callable itself becomes the cause, not the
            // ExecutionException wrapper.
            throw new RuntimeException("An error occured while executing doInBackground()",
                    e.getCause());
        } catch (CancellationException e) {
            task.publishResult(null);
        } catch (Throwable t) {
            throw new RuntimeException("An error occured while executing doInBackground()", t);
        }
    }
}
