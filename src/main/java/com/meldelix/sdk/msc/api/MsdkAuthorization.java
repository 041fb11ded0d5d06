/*
 * Signs a user in anonymously. connect asks MscAuthorization for an anonymous session, stores it
 * in the application's session manager, then reports the session's zid to the caller as a String
 * result. clearSharedPrefs resets the application's anonymous user and sessions.
 */
package com.meldelix.sdk.msc.api;

import android.content.Context;

/**
 * Anonymous sign-in through the Mobile SDK: issues an anonymous session and answers its zid.
 */
public class MsdkAuthorization {

    private final Context mContext;

    public MsdkAuthorization(Context context) {
        mContext = context;
    }

    /**
     * Forgets the anonymous user kept by the Mobile SDK.
     */
    public static void clearSharedPrefs(Context context) {
        MscMeldelixApplicationImpl.INSTANCE.reset();
    }

    public void connect(final MscResponseListener<String> listener) {
        MscAuthorization.authenticateAnonymousUser(new MscResponseListener<MscSession>() {
            @Override
            public void onSuccess(MscTaskResult<MscSession> result) {
                MscSession session = result.getResult();
                // The session is registered before the listener runs, so code in onSuccess already
                // finds it in the session manager.
                MscMeldelixApplicationImpl.INSTANCE.getSessionManager().addSession(session);
                listener.onSuccess(new MscTaskResult<String>(session.getZid(), null));
            }

            @Override
            public void onError(MscMeldelixError error) {
                // A null error from the sign-in is replaced by an INTERNAL error with code 1, so
                // the caller never receives null.
                listener.onError(error != null ? error
                    : new MscMeldelixError(MscMeldelixError.Domain.INTERNAL, 1, "Anonymous authentication failed"));
            }
        });
    }
}
