/*
 * Runs doInBackground work by posting a FutureTask to a Handler the caller chooses, and delivers
 * progress and results through a second Handler, which is the main thread's by default. execute
 * moves the status from PENDING to RUNNING only once and calls onPreExecute on the caller's
 * thread. It then stores the callback handler, hands the params to the callable and posts the
 * future. publishProgress and publishResult post runnables to that stored callback handler, so
 * both need execute to have run first. get, cancel and isCancelled all delegate to the one
 * FutureTask built in the initializer.
 */
package com.meldelix.draw2.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.draw2.AsyncTaskFuture;
import com.meldelix.draw2.ProgressUpdateRunnable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ZAsyncTask<Params, Progress, Result>
{
    private static final String LOG_TAG = ZAsyncTask.class.getSimpleName();
    /**
     * Bound to the main looper, so when execute is called without a callback handler, progress and
     * result callbacks run on the UI thread.
     */
    private static final Handler DEFAULT_CALLBACK_HANDLER = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {}
    protected void onCancelled() {}
    public void onProgressUpdate(Progress... progress) {}
    protected void onPostExecute(Result result) {}
    /**
     * By default this ignores the result and falls back to the no-argument onCancelled.
     */
    public void onCancelled(Result result) { onCancelled(); }

    public final void publishResult(Result result)
    {
        // getAndSet checks and raises the flag in one atomic step, so across several calls, even
        // from different threads, only the first posts its result and later results are dropped.
        boolean result1 = _wasPublished.getAndSet(true);
        if (!result1)
            _callbackHandler.post(new PostExecuteRunnable(this, result));
    }

    protected final void publishProgress(Progress... progress)
    {
        _callbackHandler.post(new ProgressUpdateRunnable(this, progress));
    }

    /**
     * Blocks until the posted future completes and returns its result; FutureTask throws
     * CancellationException here if the task was cancelled.
     */
    public final Result get() throws InterruptedException, ExecutionException
    {
        return _futureTask.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        return _futureTask.get(timeout, unit);
    }

    public final ZAsyncTask$Status getStatus()
    {
        return _status;
    }

    /**
     * If the future has not started yet, cancelling it means FutureTask.run does nothing when the
     * Handler later reaches it.
     */
    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        return _futureTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled()
    {
        return _futureTask.isCancelled();
    }

    public final ZAsyncTask<Params, Progress, Result> execute(Handler threadHandler, Params... params)
    {
        return execute(threadHandler, DEFAULT_CALLBACK_HANDLER, params);
    }

    public final ZAsyncTask<Params, Progress, Result> execute(Handler threadHandler, Handler callbackHandler, Params... params)
    {
        // The check and the set happen under one lock, so if two threads call execute at once only
        // one passes and the other gets IllegalStateException.
        synchronized (this)
        {
            if (_status != ZAsyncTask$Status.PENDING)
                throw new IllegalStateException("Cannot execute task twice.");
            else
                _status = ZAsyncTask$Status.RUNNING;
        }
        // This runs on the calling thread and finishes before the future is posted.
        onPreExecute();
        // Set before posting, so publishProgress and publishResult from the running task find a
        // handler.
        _callbackHandler = callbackHandler;
        // The params must be in place before the post, since the posted future can run at once on
        // the handler's thread.
        _workerRunnable.params = params;
        threadHandler.post(_futureTask);
        return this;
    }

    /**
     * Lets publishResult post at most one result per task.
     */
    private final AtomicBoolean _wasPublished = new AtomicBoolean(false);
    private final TaskCallable<Params, Result> _workerRunnable;
    private final FutureTask<Result> _futureTask;
    private Handler _callbackHandler;
    public ZAsyncTask$Status _status;

    {
        // Every task starts PENDING, the only state execute accepts.
        _status = ZAsyncTask$Status.PENDING;
        _workerRunnable = new AsyncTaskCallable(this);
        _futureTask = new AsyncTaskFuture(this, _workerRunnable);
        //što se događa u klasi koja se inicijalno stvara, mora stvoriti _workerRunnable, prije nego se neka stvori _futureTask
    }
}
