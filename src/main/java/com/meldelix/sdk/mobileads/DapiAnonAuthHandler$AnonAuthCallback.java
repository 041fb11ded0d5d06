/*
 * Result callback for an anonymous-session refresh. The force-refresh flag is fixed at
 * construction and makes the handler authenticate again even when it already holds a session.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.auth.AnonymousSession;

public abstract class DapiAnonAuthHandler$AnonAuthCallback {
    private boolean mForceRefresh;

    public abstract void onError(String errorMessage);

    public abstract void onSuccess(AnonymousSession anonymousSession);

    public DapiAnonAuthHandler$AnonAuthCallback(boolean forceRefresh) {
        this.mForceRefresh = forceRefresh;
    }

    public boolean isForcedRefresh() {
        return this.mForceRefresh;
    }
}
