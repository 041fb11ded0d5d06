/*
 * Completion listener for one anonymous authentication. The handler thread blocks in waitForResult
 * on a one-shot latch until onComplete runs. onComplete stores a new session on the handler and
 * fires its session callback, then calls the caller's callback, then releases the latch. The
 * boolean result is written before countDown, and the latch's happens-before ordering makes it
 * visible to the waiting thread.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.auth.AnonymousSession;
import com.meldelix.sdk.zap.auth.AnonymousSessionResult;
import com.meldelix.sdk.zap.execution.CompletionBlock;

import java.util.concurrent.CountDownLatch;

public class DapiAnonAuthHandler$AnonymousAuthListenerImpl implements CompletionBlock<AnonymousSessionResult> {
    final DapiAnonAuthHandler handler;
    private DapiAnonAuthHandler$AnonAuthCallback mAuthCallback;
    private CountDownLatch mDoneSignal;
    private boolean mResult;

    public DapiAnonAuthHandler$AnonymousAuthListenerImpl(DapiAnonAuthHandler handler, DapiAnonAuthHandler$AnonAuthCallback authCallback) {
        this.handler = handler;
        this.mAuthCallback = authCallback;
        // Count of one: the first countDown releases the waiter, and later calls have no effect.
        this.mDoneSignal = new CountDownLatch(1);
        this.mResult = false;
    }

    /**
     * Blocks until onComplete runs; if interrupted, it logs and returns the current mResult, which
     * stays false unless onComplete already set it.
     */
    public boolean waitForResult() {
        try {
            this.mDoneSignal.await();
        } catch (InterruptedException e) {
            if (AdLog.isEnabled()) {
                AdLog.w(DapiAnonAuthHandler.LOG_TAG, "Done signal interruped: " + e);
            }
        }
        return this.mResult;
    }

    @Override
    public void onComplete(AnonymousSessionResult result) {
        AnonymousSession session = result.getSession();
        // A null session counts as failure, and the handler keeps its previous session.
        if (session != null) {
            this.mResult = true;
            this.handler.mUserSession = session;
            // The handler-wide session callback runs before the caller's callback.
            this.handler.mSessionCallback.onComplete();
        } else {
            this.mResult = false;
        }
        try {
            if (this.mAuthCallback != null) {
                if (session == null) {
                    this.mAuthCallback.onError(result.getErrorMessage());
                } else {
                    this.mAuthCallback.onSuccess(session);
                }
            }
        } finally {
            this.mDoneSignal.countDown();
        }
    }
}
