/*
 * Keeps one process-wide controller that holds the last fetched AuthAccountInfo.
 * fetchAccountAuthInfo answers from that in-memory copy when the zid matches; otherwise it calls
 * Account.getByZid and stores what comes back. changeAccountPassword looks up the session for the
 * snid and hands the request to Account.changePassword. The cached copy lives only as long as the
 * instance does.
 */
package com.meldelix.sdk.msc.controllers;

import android.content.Context;

import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.services.Account;
import com.meldelix.api.util.AuthAccountInfo;

/**
 * Singleton controller for the signed-in user's account: its details (kept until the user logs
 * out) and its password.
 */
public class AccountsController {

    /**
     * Created lazily in getInstance and cleared by purgeInstance. Both are synchronized on the
     * class, so two callers cannot each create an instance.
     */
    private static volatile AccountsController mInstance;

    private final Context mContext;
    /**
     * Written from the getByZid callback without locking. fetchAccountAuthInfo reads it once into
     * a local so that the null check and the zid comparison see the same object.
     */
    private AuthAccountInfo mAccountInfo;

    private AccountsController(Context context) {
        // The application context is kept instead of the one passed in, so the singleton does not
        // hold a shorter-lived context.
        mContext = context.getApplicationContext();
    }

    public static synchronized AccountsController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccountsController(context);
        }
        return mInstance;
    }

    /**
     * Drops the instance and the account details it keeps, e.g. on logout.
     */
    public static synchronized void purgeInstance() {
        mInstance = null;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The account details of the user with the zid; answered from memory once fetched. With a
     * null listener the details are only fetched and kept.
     */
    public void fetchAccountAuthInfo(MscSession.SNID snid, String zid, Context context,
            final MscResponseListener<AuthAccountInfo> listener) {
        AuthAccountInfo cached = mAccountInfo;
        // A cached copy for a different zid is ignored and replaced once the new fetch succeeds.
        // The cached copy's getZid must be non-null here, or equals throws.
        if (cached != null && cached.getZid().equals(zid)) {
            if (listener != null) {
                listener.onSuccess(new MscTaskResult<AuthAccountInfo>(cached, null));
            }
            return;
        }
        Account.getByZid(snid, zid, new MscResponseListener<AuthAccountInfo>() {
            @Override
            public void onSuccess(MscTaskResult<AuthAccountInfo> result) {
                // The cache takes whatever getResult returns. If that is null, the next call
                // fetches again instead of answering from memory.
                mAccountInfo = result.getResult();
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(MscMeldelixError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public void changeAccountPassword(MscSession.SNID snid, String newPassword, String oldPassword, Context context,
            MscResponseListener<Boolean> listener) {
        // The session is looked up by snid each time a password change is made, not stored on the
        // controller.
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(snid);
        Account.changePassword(session, newPassword, oldPassword, listener);
    }
}
