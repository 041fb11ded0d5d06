/*
 * Keeps an anonymous session fresh on a message loop. Messages 1 (now) and 2 (later) both refresh.
 * A refresh authenticates only when forced or when no session exists, and blocks the loop thread
 * until the provider completes. It then schedules the next delayed refresh: one hour after
 * success, five minutes after failure, unless an immediate refresh is already queued. Message 0
 * clears every pending message, and scheduling is skipped while a shutdown is queued.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.zap.auth.AnonymousSession;
import com.meldelix.sdk.zap.auth.AnonymousSessionResult;

public class DapiAnonAuthHandler extends Handler {
    /**
     * 3,600,000 ms is one hour, the delay after a successful refresh.
     */
    private static final long ANON_AUTH_RENEW_DELAY_MILLIS = 3600000;
    /**
     * 300,000 ms is five minutes, the delay after a failed refresh.
     */
    private static final long ANON_AUTH_RETRY_DELAY_MILLIS = 300000;
    static final String LOG_TAG;
    private static final int MSG_REFRESH_ANON_TOKEN_LATER = 2;
    private static final int MSG_REFRESH_ANON_TOKEN_NOW = 1;
    private static final int MSG_SHUTDOWN = 0;
    private final Context mContext;
    private AnonymousAuthorizationProvider mProvider;
    DapiAnonAuthHandler$SessionCallback mSessionCallback;
    AnonymousSession mUserSession;

    static {
        LOG_TAG = DapiAnonAuthHandler.class.getSimpleName();
    }

    public DapiAnonAuthHandler(Context context, AnonymousAuthorizationProvider provider, Looper looper, DapiAnonAuthHandler$SessionCallback sessionCallback) {
        super(looper);
        this.mUserSession = null;
        // Keeping the application context means a passed-in activity is not retained.
        this.mContext = context.getApplicationContext();
        this.mProvider = provider;
        this.mSessionCallback = sessionCallback;
    }

    public AnonymousSession getUserSession() {
        return this.mUserSession;
    }

    public boolean refreshNow() {
        // With no callback attached, extractAuthCallback yields null, so authentication runs only
        // if no session is held yet.
        return sendEmptyMessage(1);
    }

    public boolean refreshNow(DapiAnonAuthHandler$AnonAuthCallback cb) {
        return sendMessage(obtainMessage(1, cb));
    }

    public boolean shutdown() {
        return sendEmptyMessage(0);
    }

    protected boolean refreshSessionAndNotifyListener(DapiAnonAuthHandler$AnonAuthCallback cb) {
        boolean success = true;
        // Authenticates when the callback forces a refresh or when no session exists; otherwise it
        // reuses the stored session.
        if ((cb != null && cb.isForcedRefresh()) || this.mUserSession == null) {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Refreshing session...");
            }
            DapiAnonAuthHandler$AnonymousAuthListenerImpl listener = new DapiAnonAuthHandler$AnonymousAuthListenerImpl(this, cb);
            authenticateAnonUser(listener);
            // Blocks this handler's thread until the listener's latch is released.
            success = waitForResults(listener);
        } else {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Session already available");
            }
            if (cb != null) {
                // An existing session is delivered at once on the handler thread, and the result
                // stays true.
                cb.onSuccess(this.mUserSession);
            }
        }
        return success;
    }

    protected void authenticateAnonUser(DapiAnonAuthHandler$AnonymousAuthListenerImpl listener) {
        if (this.mProvider == null) {
            // Without a provider, the listener completes at once with a null session, so the wait
            // that follows returns false instead of blocking.
            listener.onComplete(new AnonymousSessionResult(null, "AuthProvider is null"));
        } else {
            this.mProvider.authenticateAnonymousUser(this.mContext, listener);
        }
    }

    protected boolean waitForResults(DapiAnonAuthHandler$AnonymousAuthListenerImpl listener) {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Waiting for session refresh result...");
        }
        if (listener.waitForResult()) {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Session refresh succeeded");
            }
            return true;
        }
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Session refresh failed");
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHUTDOWN /*0*/:
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "Received shutdown message");
                }
                // Drops every queued message, including a delayed refresh; a later refreshNow
                // starts the cycle again.
                removeCallbacksAndMessages(null);
                break;
            case MSG_REFRESH_ANON_TOKEN_NOW /*1*/:
            case MSG_REFRESH_ANON_TOKEN_LATER /*2*/:
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "Received refresh message");
                }
                boolean result = refreshSessionAndNotifyListener(extractAuthCallback(msg));
                // If an immediate refresh is already queued, it will schedule the next delay
                // itself, so none is added here.
                if (!hasMessages(MSG_REFRESH_ANON_TOKEN_NOW)) {
                    // For example, a failed refresh leads to another attempt in 300,000 ms.
                    scheduleSessionRefresh(result ? ANON_AUTH_RENEW_DELAY_MILLIS : ANON_AUTH_RETRY_DELAY_MILLIS);
                } else if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "Not scheduling delayed refresh since an immediate is already queued");
                }
                break;
            default:
                break;
        }
    }

    private void scheduleSessionRefresh(long refreshDelay) {
        // Removing any earlier delayed refresh keeps at most one pending.
        removeMessages(MSG_REFRESH_ANON_TOKEN_LATER);
        // A queued shutdown wins, so no refresh is queued behind it.
        if (hasMessages(MSG_SHUTDOWN)) {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Session refresh not scheduled due to pending shutdown");
            }
        } else {
            sendEmptyMessageDelayed(MSG_REFRESH_ANON_TOKEN_LATER, refreshDelay);
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Session refresh scheduled after " + refreshDelay + " ms");
            }
        }
    }

    protected DapiAnonAuthHandler$AnonAuthCallback extractAuthCallback(Message msg) {
        // Any object other than an auth callback, including null, is treated as no callback.
        if (msg.obj == null || !(msg.obj instanceof DapiAnonAuthHandler$AnonAuthCallback)) {
            return null;
        }
        return (DapiAnonAuthHandler$AnonAuthCallback) msg.obj;
    }
}
