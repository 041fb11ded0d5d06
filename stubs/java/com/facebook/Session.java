// Stand-in for the Facebook SDK 3.x (sign-in service): a user's sign-in session, opened against StandInFacebook.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Opening asks the stand-in user, who answers on the main looper (as the sign-in screen would):
 * the session opens with a new token, or fails with a cancel when StandInFacebook refuses. The
 * token is kept in the session's TokenCachingStrategy, so a later session starts with it loaded.
 */
public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    static final String TOKEN_KEY = "com.facebook.TokenCachingStrategy.Token";
    static final String EXPIRATION_DATE_KEY = "com.facebook.TokenCachingStrategy.ExpirationDate";
    static final String PERMISSIONS_KEY = "com.facebook.TokenCachingStrategy.Permissions";
    static final String SESSION_KEY = "com.facebook.sdk.Session.saveSessionKey";
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static volatile Session activeSession;

    private final String applicationId;
    private final TokenCachingStrategy tokenCache;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;
    private final List<String> permissions = new ArrayList<String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    Session(String applicationId, TokenCachingStrategy tokenCache, Bundle token) {
        this.applicationId = applicationId;
        this.tokenCache = tokenCache;
        if (token != null && token.getString(TOKEN_KEY) != null
                && token.getLong(EXPIRATION_DATE_KEY) > System.currentTimeMillis()) {
            accessToken = token.getString(TOKEN_KEY);
            expirationDate = new Date(token.getLong(EXPIRATION_DATE_KEY));
            if (token.getStringArrayList(PERMISSIONS_KEY) != null) {
                permissions.addAll(token.getStringArrayList(PERMISSIONS_KEY));
            }
            state = SessionState.CREATED_TOKEN_LOADED;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** The session saved into the bundle by saveSession, or null when none was saved there. */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback, Bundle bundle) {
        if (bundle == null || bundle.getString(SESSION_KEY) == null) {
            return null;
        }
        Session session = new Session(bundle.getString(SESSION_KEY), cachingStrategy, bundle);
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString(SESSION_KEY, session.applicationId);
            session.putToken(bundle);
        }
    }

    public final synchronized boolean isOpened() {
        return state.isOpened();
    }

    public final synchronized boolean isClosed() {
        return state.isClosed();
    }

    public final synchronized String getAccessToken() {
        return accessToken;
    }

    public final synchronized Date getExpirationDate() {
        return expirationDate;
    }

    public final synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public final String getApplicationId() {
        return applicationId;
    }

    public final synchronized void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void openForRead(OpenRequest request) {
        final boolean tokenLoaded;
        synchronized (this) {
            if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
                throw new UnsupportedOperationException("Session: an attempt was made to open a session that has a pending request.");
            }
            tokenLoaded = state == SessionState.CREATED_TOKEN_LOADED;
            addCallback(request.callback);
        }
        changeState(SessionState.OPENING, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String token = tokenLoaded ? getAccessToken() : StandInFacebook.signIn();
                if (token == null) {
                    changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
                    return;
                }
                synchronized (Session.this) {
                    accessToken = token;
                    if (!tokenLoaded) {
                        // A new token always gets a fixed 60-day lifetime (60 × 24 × 60 × 60 ×
                        // 1000 ms), whereas the SDK takes the expiry that the login returns.
                        expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
                    }
                }
                saveToCache();
                changeState(SessionState.OPENED, null);
            }
        });
    }

    public final void requestNewPublishPermissions(final NewPermissionsRequest request) {
        synchronized (this) {
            if (!state.isOpened()) {
                throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
            }
            addCallback(request.callback);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (StandInFacebook.isSignInRefused()) {
                    changeState(SessionState.OPENED, new FacebookOperationCanceledException("User canceled log in."));
                    return;
                }
                synchronized (Session.this) {
                    for (String permission : request.permissions) {
                        if (!permissions.contains(permission)) {
                            permissions.add(permission);
                        }
                    }
                }
                saveToCache();
                changeState(SessionState.OPENED_TOKEN_UPDATED, null);
            }
        });
    }

    /** The stand-in's prompts answer through the status callbacks, never through an activity result. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        // The SDK instead handles the login activity's result here and returns true for its own
        // request code.
        return false;
    }

    public final void closeAndClearTokenInformation() {
        String token;
        synchronized (this) {
            token = accessToken;
            accessToken = null;
            expirationDate = null;
            permissions.clear();
        }
        StandInFacebook.signOut(token);
        if (tokenCache != null) {
            tokenCache.clear();
        }
        changeState(SessionState.CLOSED, null);
    }

    private void saveToCache() {
        if (tokenCache != null) {
            Bundle bundle = new Bundle();
            putToken(bundle);
            tokenCache.save(bundle);
        }
    }

    private synchronized void putToken(Bundle bundle) {
        bundle.putString(TOKEN_KEY, accessToken);
        bundle.putLong(EXPIRATION_DATE_KEY, expirationDate != null ? expirationDate.getTime() : 0L);
        bundle.putStringArrayList(PERMISSIONS_KEY, new ArrayList<String>(permissions));
    }

    private void changeState(final SessionState newState, final Exception exception) {
        final List<StatusCallback> toCall;
        synchronized (this) {
            state = newState;
            toCall = new ArrayList<StatusCallback>(callbacks);
        }
        for (final StatusCallback callback : toCall) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", appId:" + applicationId + "}";
    }

    public static final class Builder {
        private String applicationId;
        private TokenCachingStrategy tokenCachingStrategy;

        /**
         * The context is ignored, so with no application id or caching strategy set, the session
         * has none. The SDK instead reads the id from the manifest and caches tokens in shared
         * preferences by default.
         */
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setTokenCachingStrategy(TokenCachingStrategy tokenCachingStrategy) {
            this.tokenCachingStrategy = tokenCachingStrategy;
            return this;
        }

        public Session build() {
            return new Session(applicationId, tokenCachingStrategy,
                    tokenCachingStrategy != null ? tokenCachingStrategy.load() : null);
        }
    }

    /** The stand-in's prompt has no single sign-on and no activity, so login behaviour and request code change nothing. */
    public static final class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Login behaviour and request code are ignored here as well, whereas the SDK uses them to
         * choose how, and with which code, its login activity starts.
         */
        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }
}
