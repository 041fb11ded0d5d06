package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Similar in functionality to the Android platform
 * {@link android.os.AsyncTask}, with some differences in how it is used.<br/>
 * <br/>
 * In this implementation:<br/>
 * - arguments are passed to {@link #execute(Handler, Object...)} or {@link #execute(Handler, Handler, Object...)}, without the need for an extending class to store them<br/>
 * - the work is posted to the Handler passed to execute<br/>
 * - results and progress are posted to a reply Handler, which defaults to the main thread's<br/>
 * - {@link #onCancelled(Object)} is supported<br/>
 * <br/>
 * Example calls:<br/>
 * new SomeTask&lt;X,X,SomeReturnValue&gt;().execute(HANDLER, THEM); // start the task, replying on the main thread<br/>
 * new SomeTask&lt;X,X,SomeReturnValue&gt;().execute(HANDLER, CUSTOM_HANDLER_FOR_REPLY, THEM); // start the task, using a custom reply handler<br/>
 * SomeTask&lt;X,X,SomeReturnValue&gt; t = new SomeTask&lt;X,X,SomeReturnValue&gt;();<br/>
 * t.getStatus(); // ask what state it's in<br/>
 * t.execute(HANDLER, THEM); // start the task<br/>
 * t.get(); // wait for the results<br/>
 * t.isCancelled(); // have we been cancelled?<br/>
 * t.cancel(true); // cancel it<br/>
 *
 *
 * @param <Params>
 * Input parameter type of this task, as passed to
 * {@link #execute(Handler, Object...)}.
 * @param <Progress>
 * Type of progress units published during background computation.
 * @param <Result>
 * Result of the background computation.
 */
public abstract class ZAsyncTask<Params, Progress, Result> {
    /**  The LOGCAT log tag. */
    final static String LOG_TAG = ZAsyncTask.class.getSimpleName();

    /**
     * The default handler results and progress are posted to: the main thread's.
     */
    private static final Handler DEFAULT_CALLBACK_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The execution state of this task: PENDING until execute is called,
     * RUNNING once it has been, and FINISHED after the result has been
     * delivered on the reply handler.
     */
    public enum Status {
        /** Indicates that the task completed. */
        FINISHED,
        /** Indicates that the task has not been executed. */
        PENDING,
        /** Indicates that the task is running. */
        RUNNING,
    }

    /** Prevent {@link #onPostExecute} from getting called twice. */
    private final AtomicBoolean _wasPublished = new AtomicBoolean(false);

    /** Keeps track of where we are with this task. */
    Status _status = Status.PENDING;
    /** The handler that results and progress are posted to. */
    private Handler _callbackHandler;

    /**
     * Runs {@link #doInBackground(Object...)} and publishes its result.
     */
    private final WorkerRunnable<Params, Result>
        _workerRunnable = new WorkerRunnable<Params, Result>() {
            /**
             * Run the work on the worker thread.
             * @return
             *      Returns the same Result that is published to {@link
             *      ZAsyncTask#onPostExecute(Object)}.
             */
            @Override
            @SuppressWarnings("unchecked")
            public Result call() {
                // Runs on whatever thread the handler given to execute belongs to. The result is
                // published here before FutureTask completes, so delivery does not depend on
                // done().
                Result result = doInBackground(this._params);
                // This is the first of two publishResult calls. The one in done() runs after every
                // completion, including cancellation, and _wasPublished makes sure only the first
                // one posts.
                ZAsyncTask.this
                    .publishResult(result);
                return result;
            }
        };

    /** This actually does the work. */
    private final FutureTask<Result>
        _futureTask = new FutureTask<Result>(this._workerRunnable) {
            /**
             * How this task should discover a finished {@link
             * ZAsyncTask#doInBackground(Object...)}.
             */
            @Override
            @SuppressWarnings("unchecked")
            protected void done() {
                Result result;
                try {
                    // By the time done() runs the task is complete, so get() does not block. It
                    // throws CancellationException if cancel() won, or ExecutionException if
                    // doInBackground threw.
                    result = this.get();
                    ZAsyncTask.this
                        .publishResult(result);
                }
                // InterruptedException
                catch (InterruptedException e) {
                    // An interrupt here only gets logged. Nothing is published from this path, so
                    // callbacks run only if call() already published.
                    if(AdLog.isEnabled()) {
                        AdLog.w(LOG_TAG, e.getMessage());
                    }
                }
                // ExecutionException
                catch (ExecutionException e) {
                    // The cause is rethrown on the worker thread, inside FutureTask.run. Neither
                    // onPostExecute nor onCancelled runs for this task.
                    throw new RuntimeException(
                            "An error occured while "
                            + "executing doInBackground()",
                            e.getCause());
                }
                // CancellationException
                catch (CancellationException e) {
                    // Cancelling before or during doInBackground still reaches the reply handler.
                    // publishResult sees isCancelled() and calls onCancelled(null), unless call()
                    // already published a result.
                    publishResult(null);
                }
                // catch anything else
                catch (Throwable t) {
                    throw new RuntimeException(
                            "An error occured while "
                            + "executing doInBackground()",
                            t);
                }
            }
        };

    /**
     * A {@link Callable} that carries the parameters for this task.
     *
     * @param <Params>
     * Input parameter type of this task, as passed to
     * {@link #execute(Handler, Object...)}.
     * @param <Result>
     * Result of the background computation.
     */
    abstract static class WorkerRunnable<Params, Result>
    implements Callable<Result> { // Callable interface is for runnable w/result
        /** The parameters for this task. */
        Params[] _params;
    }

    /////////////////////////////////////////////////////////

    /** Required method: complete the operation. */
    protected abstract Result doInBackground(final Params... params);

    /////////////////////////////////////////////////////////

    /**
     * Attempts to cancel an execution task
     *
     * @param mayInterruptIfRunning
     * True if the thread executing this task should be interrupted; otherwise,
     * in-progress tasks are allowed to complete.
     * @return
     * False if the task could not be cancelled, typically because it has
     * already completed normal execution. subsequent calls to isCancelled()
     * will always return true if this returns true.
     */
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        // When this returns true, done() runs. If nothing was published yet, onCancelled is then
        // posted, and the posted runnable sees isCancelled() as true even if call() published
        // first.
        return this._futureTask.cancel(mayInterruptIfRunning);
    }

    /**
     * Runs one of our {@link ZAsyncTask} extended tasks on the given handler,
     * posting results to the main thread. This is non-blocking.
     *
     * @param threadHandler
     * The handler (and thus Thread) to run on.
     * @param inputData
     * Inputs to assign this build.
     * @return
     * Pointer to this object to simplify chaining operations.
     */
    public final ZAsyncTask<Params, Progress, Result>
    execute(
        final Handler threadHandler, final Params... inputData) {
        // Replies go to the main looper's handler, which is created once when the class loads.
        return this
            .execute(threadHandler, DEFAULT_CALLBACK_HANDLER, inputData);
    }

    /**
     * Runs one of our {@link ZAsyncTask} extended tasks on the given handler.
     * This is non-blocking.
     *
     * @param threadHandel
     * The handler (and thus Thread) to run on.
     * @param replyHandler
     * The handler to post the results and progress on.
     * @param inputData
     * Inputs to assign this build.
     * @return
     * Pointer to this object to simplify chaining operations.
     */
    public final ZAsyncTask<Params, Progress, Result>
    execute(
        final Handler threadHandel, final Handler replyHandler,
        final Params... inputData) {
        // The check and the switch to RUNNING happen under the lock, so only one caller gets past.
        // Any later call throws, even after FINISHED.
        synchronized(this) {
            if(this._status != Status.PENDING) {
                throw new IllegalStateException(
                        "Cannot execute task twice.");
            }
            this._status = Status.RUNNING;
        }

        // onPreExecute runs on the calling thread before anything is posted. If it throws, the
        // status stays RUNNING and the task can never be executed again.
        this.onPreExecute();
        // These two assignments must come before the post. The worker reads _params, and
        // publishResult and publishProgress read _callbackHandler.
        this._callbackHandler = replyHandler;
        this._workerRunnable._params = inputData;
        // A FutureTask runs only once, which is another reason a second execute cannot work. If
        // the post is rejected, the task never runs and get() without a timeout blocks forever.
        threadHandel.post(this._futureTask);

        // The status is RUNNING at this point. It becomes FINISHED only inside the runnable posted
        // to the reply handler.
        return this;
    }

    /**
     * Waits at most the given time for the task to complete and then returns
     * the result of {@link ZAsyncTask#doInBackground(Object...)}.
     *
     * @param timeout
     * The maximum time to wait.
     * @param timeUnit
     * The time unit of the timeout.
     * @return
     * Returns the results of {@link ZAsyncTask#doInBackground(Object...)}.
     *
     * @throws InterruptedException
     * If the current thread was interrupted while waiting.
     * @throws ExecutionException
     * If the computation throws an exception.
     * @throws TimeoutException
     * If the wait timed out.
     */
    public final Result get(long timeout, TimeUnit timeUnit)
    throws InterruptedException, ExecutionException, TimeoutException {
        // Returns the value from doInBackground even when onPostExecute has not run yet, because
        // the callback is posted separately.
        return this._futureTask.get(timeout, timeUnit);
    }

    /**
     * Waits for the task to complete and then returns the result of
     * {@link ZAsyncTask#doInBackground(Object...)}.
     *
     * @return
     * Returns the results of {@link ZAsyncTask#doInBackground(Object...)}.
     *
     * @throws InterruptedException
     * If the current thread was interrupted while waiting.
     * @throws ExecutionException
     * If the computation throws an exception.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return this._futureTask.get();
    }

    /**
     * Status of this task.
     *
     * @return
     * One of the {@link Status} enumerated values.
     */
    public final Status getStatus() {
        // This read is not synchronized with the write on the reply thread, so another thread may
        // briefly see an older value.
        return this._status;
    }

    /**
     * Whether or not this task has been cancelled.
     *
     * @return
     * {@link #cancel(boolean)} was called on this object.
     */
    public final boolean isCancelled() {
        return this._futureTask.isCancelled();
    }

    /////////////////////////////////////////////////////////
    //////////// Overridable callback methods ///////////////
    /////////////////////////////////////////////////////////

    /**
     * Called on the reply handler instead of {@link #onPostExecute(Object)}
     * when this task was cancelled.
     *
     * @param result
     * The return value from {@link #doInBackground(Object...)}, or
     * <code>null</code>.
     */
    protected void onCancelled(final Result result) {
        // The default implementation ignores the result, which is null when cancellation happened
        // before doInBackground returned.
        this.onCancelled();
    }

    /**
     * Called by the default implementation of {@link #onCancelled(Object)}.
     */
    protected void onCancelled() { }

    /** Called immediately after {@link #execute(Handler, Object...)} is called.*/
    protected void onPreExecute() { }

    /**
     * Receives the result of {@link #doInBackground(Object...)} on the reply
     * handler.<br/>
     * <br/>
     * <strong>Warning:</strong>
     * this will be called in the callback Thread, NOT in the working Thread.
     *
     * @param result
     * The return value from {@link #doInBackground(Object...)}.
     */
    protected void onPostExecute(final Result result) { }

    /**
     * Receives progress published by {@link #publishProgress(Object...)} on
     * the reply handler.
     *
     * @param progressTypes
     * Vararg array of information from the doing code about how far along the
     * process is.
     */
    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(final Progress... progressTypes) { }

    ////////////////////////////////////////////////////////
    /////////////// Non-overridable methods ///////////////
    /////////////////////////////////////////////////////////

    /**
     * Posts the given progress to {@link #onProgressUpdate(Object...)} on the
     * reply handler.
     */
    protected final void publishProgress(final Progress... p) {
        // Called from doInBackground, after execute has set _callbackHandler. Updates are queued
        // on the same handler as the final result, so ones posted before completion run before
        // onPostExecute or onCancelled.
        this._callbackHandler
            .post(new Runnable() {
                public void run() {
                    ZAsyncTask.this.onProgressUpdate(p);
                }
            });
    }

    /**
     * Understands what to call: {@link #onPostExecute(Object)} or
     * {@link #onCancelled(Object)}.
     *
     * @param result
     * The result of {@link #doInBackground(Object...)}.
     */
    @SuppressWarnings("unchecked")
    final void publishResult(final Result result) {
        // getAndSet makes posting a one-time act no matter how many threads race here. A later
        // call with a different result is ignored.
        if(!this._wasPublished.getAndSet(true)) {
            this._callbackHandler
            .post(new Runnable() {
                public void run() {
                    // Cancellation is checked when the runnable runs, not when it was posted. A
                    // cancel that lands in between turns a finished result into
                    // onCancelled(result).
                    if(ZAsyncTask.this.isCancelled()) {
                        ZAsyncTask.this.onCancelled(
                                result);
                    }
                    else {
                        ZAsyncTask.this.onPostExecute(
                                result);
                    }
                    // FINISHED is set after the callback returns. If the callback throws, the
                    // status stays RUNNING.
                    ZAsyncTask.this._status = Status.FINISHED;
                }
            });
        }
    }
}
