/*
 * Adapts the auth manager's anonymous-auth callbacks into two abstract hooks for subclasses. On
 * either outcome it first unregisters itself from the manager it was built with, so an instance
 * reacts to at most one result, and then forwards that outcome.
 */
package com.meldelix.sdk.msc.track;

import com.meldelix.sdk.msc.AnonymousAuthManager;

/**
 * Waits once for the anonymous session and then stops listening.
 */
public abstract class AnonymousAuthListener implements AnonymousAuthManager.MscAnonymousAuthListener {

    private final AnonymousAuthManager mManager;

    public AnonymousAuthListener(AnonymousAuthManager manager) {
        mManager = manager;
    }

    public abstract void onAuthCompleteWithAnonymousSession();

    protected abstract void onUserSessionError(int statusCode, Exception e);

    @Override
    public void onSuccess(String zid) {
        mManager.removeListener(this);
        onAuthCompleteWithAnonymousSession();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        mManager.removeListener(this);
        // The manager's message becomes the Exception's message, and the error code passes through
        // unchanged.
        onUserSessionError(errorCode, new Exception(errorMsg));
    }
}
