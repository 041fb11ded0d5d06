/*
 * Uploads stored ad events to the remote service in batches, driven by messages on the Looper
 * given to the constructor. The pause, resume, sendEventsImmediately and shutdown calls only queue
 * messages. handleMessage tracks the pause flag and an IDLE, UPLOADING or PENDING state, and an
 * upload takes the non-pending events from AdLocalStorage, marks them pending and passes them to
 * AdRemoteService.reportEvents. The listener's outcome is posted back onto the same looper, where
 * events are deleted or set up for retry and the next upload is scheduled after the configured
 * interval, so uploads keep repeating until shutdown.
 */
package com.meldelix.sdk.mobileads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

class AdEventUploader extends Handler {
    static final String LOG_TAG = AdEventUploader.class.getSimpleName();

    /**
     * Set only by sendEventsImmediately; a message that carries this flag uploads even while
     * paused.
     */
    public static final String BUNDLE_KEY_FORCED = "bundleForcedKey";

    /**
     * MSG_SHUTDOWN never reaches the switch in handleMessage; it only marks that a shutdown is in
     * progress.
     */
    private static final int MSG_SHUTDOWN       = 0;
    private static final int MSG_UPLOAD_EVENTS  = 1;
    private static final int MSG_PAUSE          = 2;
    private static final int MSG_RESUME         = 3;

    /**
     * IDLE means no request is outstanding, UPLOADING means a reportEvents call is running, and
     * PENDING means another upload was asked for during that call, so a forced upload follows as
     * soon as it finishes.
     */
    enum State {
        IDLE,
        UPLOADING,
        PENDING;
    }


    /**
     * Set by shutdown; once it is true, every later message is dropped.
     */
    private boolean mDead;
    private State mState;
    /**
     * Records that an upload was skipped while paused, so that resume issues exactly one
     * replacement upload.
     */
    private boolean mPendingUpload;
    private boolean mPaused;

    private AdRemoteService mRemoteService;
    AdLocalStorage mStore;
    AdConfiguration mConfig;

    /**
     * Starts IDLE and unpaused; nothing is uploaded until an upload message arrives, for example
     * from sendEventsImmediately.
     */
    AdEventUploader(final AdRemoteService remoteSvc, final AdLocalStorage store, AdConfiguration config, Looper looper) {
        super(looper);
        mRemoteService = remoteSvc;
        mStore = store;
        mDead = false;
        mConfig = config;
        setState(State.IDLE);
    }

    void pause() {
        Message msg = obtainMessage(MSG_PAUSE);
        sendMessage(msg);
    }

    void resume() {
        Message msg = obtainMessage(MSG_RESUME);
        sendMessage(msg);
    }

    /**
     * Replaces any queued upload message, including the delayed periodic one, with a forced upload
     * that ignores pause.
     */
    void sendEventsImmediately() {
        Bundle b = new Bundle();
        b.putBoolean(BUNDLE_KEY_FORCED, true);
        Message msg = obtainMessage(MSG_UPLOAD_EVENTS);
        msg.setData(b);
        removeMessages(MSG_UPLOAD_EVENTS);
        sendMessage(msg);
    }

    void shutdown() {
        // Remove queued messages
        removeMessages(MSG_UPLOAD_EVENTS);

        // Prevent new messages from being handled
        mDead = true;

        // handleMessage returns early for this message because mDead is already true; before it is
        // dequeued, hasMessages(MSG_SHUTDOWN) drops everything else.
        Message msg = obtainMessage(MSG_SHUTDOWN);
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        // Quit immediately if we're dead
        if (mDead || msg == null || hasMessages(MSG_SHUTDOWN)) {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Message not handled because it's null or shutting down");
            }
            return;
        }

        Bundle b = msg.getData();
        boolean bundleForced = (b != null ? b.getBoolean(BUNDLE_KEY_FORCED) : false);

        if (AdLog.isEnabled()) {
            AdLog.v(LOG_TAG, "Handling message " + getMessageWhatString(msg.what));
        }

        // Extremely basic duplicate message elimination
        removeMessages(msg.what);

        // Because duplicates of this kind were removed just above, a forced upload also cancels
        // the delayed periodic upload; the completion runnable schedules a new one.
        switch (msg.what) {
            case MSG_UPLOAD_EVENTS:

                // While paused, the periodic delayed upload also stops here, so the schedule halts
                // until resume sends one upload again.
                if (mPaused && !bundleForced) {
                    mPendingUpload = true;
                    if (AdLog.isEnabled()) {
                        AdLog.i(LOG_TAG, "Message not handled because the service is paused");
                    }
                    break;
                }

                // If we're currently sending, we don't need to send again
                // But we can set a flag in case events are produced while
                // we're still uploading
                if (mState == State.UPLOADING) {
                    // No second request is made; the completion runnable sees PENDING and sends a
                    // forced upload.
                    setState(State.PENDING);
                } else {
                    setState(State.UPLOADING);
                    uploadEvents();
                }

                break;
            case MSG_PAUSE:
                mPaused = true;
                break;
            case MSG_RESUME:
                mPaused = false;
                if (mPendingUpload) {
                    mPendingUpload = false;
                    // Drops any upload that was queued in the meantime, so only one upload follows
                    // resume.
                    removeMessages(MSG_UPLOAD_EVENTS);
                    sendMessage(obtainMessage(MSG_UPLOAD_EVENTS));
                    if (AdLog.isEnabled()) {
                        AdLog.i(LOG_TAG, "resuming uploading of events, service is resumed.");
                    }
                }
                break;
        }
    }

    private void uploadEvents() {
        List<AdEvent> events = mStore.getNonPendingEvents();

        if (events != null && events.size() > 0) {
            AdLog.d(LOG_TAG, String.format("Found %d events to send", events.size()));

            // Marking the batch pending before the request stops a later getNonPendingEvents call
            // from picking up the same events while this batch is in flight.
            mStore.setEventsPending(events);

            try {
                // The listener may be called on another thread; both result handlers post their
                // work back to this handler's looper.
                mRemoteService.reportEvents(events, new ReportEventsListener() {
                    @Override
                    public void onReportedEvents(List<AdEvent> events) {
                        if (AdLog.isEnabled()) {
                            AdLog.d(LOG_TAG, String.format("Reported %d events successfully", events.size()));
                        }
                        handleUploadEventsSuccess(events);
                    }

                    @Override
                    public void onFailedToReportEvents(List<AdEvent> events, boolean requestError, String errorMessage) {
                        AdLog.e(LOG_TAG, "report fail! "+errorMessage);
                        handleUploadEventsFailure(events, requestError, errorMessage);
                    }
                });
            }
            catch (Exception e) {
                AdLog.e(LOG_TAG, "Failed to report " + events.size() + " events to remote service", e);
                // A synchronous exception is handled as a request error, so the batch goes through
                // the retry path instead of being deleted.
                handleUploadEventsFailure(events, true /*Assume it's a remote service error*/, e.getLocalizedMessage());
            }
        }
        else {
            AdLog.d(LOG_TAG, "No events to send right now");
            // A null or empty batch counts as success: nothing is deleted, but the next periodic
            // upload is scheduled.
            handleUploadEventsSuccess(events);
        }
    }

    /**
     * Runs on the looper. It deletes the reported events, then either follows a PENDING request at
     * once or goes back to IDLE and schedules the next upload.
     */
    final void handleUploadEventsSuccess(final List<AdEvent> events) {
        post(new Runnable() {
            @Override
            public void run() {
                // Delete the events
                if (events != null && events.size() > 0) {
                    mStore.deleteEvents(events);
                }

                // Check if we need to send events immediately
                if (getState() == State.PENDING) {
                    sendEventsImmediately();
                } else {
                    setState(State.IDLE);
                    // The interval is taken in seconds; a value of 30 schedules the next upload
                    // 30000 ms later.
                    if (!sendMessageDelayed(obtainMessage(MSG_UPLOAD_EVENTS), mConfig.getEventRetryInterval() * 1000L)) {
                        AdLog.e(LOG_TAG, "Could not schedule next upload after a success");
                    }
                }
            }
        });
    }

    /**
     * On a request error, each event's attempt count goes up by one. Events that reach
     * getEventRetryLimit are deleted, while the rest have their counts saved and are reset to
     * non-pending so the next upload sends them again. Any other error deletes the whole batch.
     * For example, with a limit of 3, an event at 2 attempts rises to 3 and is deleted, and one at
     * 0 rises to 1 and is retried.
     */
    final void handleUploadEventsFailure(final List<AdEvent> events, final boolean requestError, final String errorMessage) {
        post(new Runnable() {
            @Override
            public void run() {
                // Process events depending on the error handling policy
                if (requestError) {
                    List<AdEvent> eventsOverRetryLimit = new ArrayList<>();

                    // Look for events that are over the retry limit and mark them for deletion
                    ListIterator<AdEvent> iterator = events.listIterator(events.size());
                    // iterator.remove takes events out of the list that was passed in, so that
                    // list must allow removal; after the loop it holds only the events still below
                    // the limit.
                    while (iterator.hasPrevious()) {
                        AdEvent ev = iterator.previous();

                        ev.incrementAttemptCount();

                        if (ev.getAttemptCount() >= mConfig.getEventRetryLimit()) {
                            eventsOverRetryLimit.add(ev);
                            iterator.remove();
                        }
                    }

                    // Update attempt counts for the remaining events
                    mStore.updateEventAttemptCount(events);

                    if (AdLog.isEnabled() && eventsOverRetryLimit.size() > 0) {
                        AdLog.v(LOG_TAG, "Retry limit reached for " + eventsOverRetryLimit.size() + " event(s), will delete");
                    }

                    // Delete events that are over the retry limit
                    mStore.deleteEvents(eventsOverRetryLimit);

                    // Reset any events that are set to be pending
                    mStore.resetEvents(events);
                } else {
                    // According to our error handling policy, any other error means
                    // we'll just delete the events and not retry
                    mStore.deleteEvents(events);
                }

                // Check if we need to send events immediately
                if (getState() == State.PENDING) {
                    sendEventsImmediately();
                } else {
                    setState(State.IDLE);
                    if (!sendMessageDelayed(obtainMessage(MSG_UPLOAD_EVENTS), mConfig.getEventRetryInterval() * 1000L)) {
                        AdLog.e(LOG_TAG, "Could not schedule next upload after a failure");
                    }
                }
            }
        });
    }

    /**
     * Used only for the verbose log line in handleMessage.
     */
    private String getMessageWhatString(int what) {
        String result;

        switch (what) {
            case MSG_UPLOAD_EVENTS: {
                result = "UPLOAD_EVENTS";
                break;
            }
            case MSG_SHUTDOWN: {
                result = "SHUTDOWN";
                break;
            }
            case MSG_PAUSE: {
                result = "PAUSE";
                break;
            }
            case MSG_RESUME: {
                result = "RESUME";
                break;
            }
            default: {
                result = "UNKNOWN";
                break;
            }
        }

        return result;
    }

    /**
     * Apart from the constructor, the state is read and written only in handleMessage and the
     * posted runnables, which all run on the handler's looper.
     */
    final State getState() {
        return mState;
    }

    final void setState(State state) {
        mState = state;
    }
}
