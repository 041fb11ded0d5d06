/*
 * Obtains an anonymous session id once and fans the result out to every listener waiting for it.
 * connect registers a listener in the shared list and then does one of three things: it replays a
 * cached success, waits on an attempt already in flight, or starts a request through the ZDK or
 * MobileSDK path chosen by MSCManager.DEFAULT_SDK. The path callbacks store the id or error in the
 * instance fields and call notifySuccess or notifyError, which drain the list and clear the
 * in-progress flag. resetManager clears the cached state so the next connect starts over.
 */
package com.meldelix.sdk.msc;

import android.content.Context;
import android.os.Handler;

import com.meldelix.core.anon.AnonymousAuth;
import com.meldelix.core.anon.AnonymousAuth$AnonymousAuthListener;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession.SNID;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MsdkAuthorization;
import com.meldelix.sdk.msc.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AnonymousAuthManager  {

    static final String TAG = AnonymousAuthManager.class.getSimpleName();

    /**
     * Lazily set by getInstance; volatile, so a reference written under the class lock is visible
     * to other threads.
     */
    private static volatile AnonymousAuthManager mMgr;

    /**
     * Static, so it is shared by every instance; it is also the lock that guards the flags and
     * cached result fields below.
     */
    private static final List<MscAnonymousAuthListener> mListeners = new ArrayList<MscAnonymousAuthListener>();
    /**
     * The id from the last successful connect; it is replayed to new listeners while
     * sessionAlreadyCreatedOnSuccess is true.
     */
    String mZid;
    int mErrorCode;
    String mErrorMessage;
    private Context mContext;
    /**
     * True from the moment a connect starts a request until notifySuccess or notifyError runs;
     * connect calls in between only enqueue their listener.
     */
    private boolean anonymousSessionInitStarted;
    /**
     * Once true, connect answers from mZid without any new request until resetManager clears it.
     */
    boolean sessionAlreadyCreatedOnSuccess;
    public AnonymousAuthManager(Context context) {
        // Keeps the application context, so the manager does not hold on to a short-lived caller
        // context.
        mContext = context.getApplicationContext();
        anonymousSessionInitStarted = false;
        sessionAlreadyCreatedOnSuccess = false;
    }

    public interface MscAnonymousAuthListener {
        public void onSuccess(String zid);
        public void onError(int errorCode, String errorMsg);
    }

    /**
     * Synchronized on the class, so concurrent first calls create one shared instance; later calls
     * ignore the context argument.
     */
    public static synchronized AnonymousAuthManager getInstance(Context context) {
        if (mMgr == null) {
            mMgr = new AnonymousAuthManager(context);
        }

        return mMgr;
    }

    /**
     * Connect to Anonymous authentication servers, or notify the listeners
     * right away if a session was already created.
     */
    @SuppressWarnings("serial")
    public void connect(final MscAnonymousAuthListener listener) {
        synchronized(mListeners) {
            // Duplicates and null are not stored, but the call still goes on and can start a
            // request.
            if (!mListeners.contains(listener) && listener != null) {
                mListeners.add(listener);
            }


            if (sessionAlreadyCreatedOnSuccess)
            {
                // new Handler() binds to the calling thread's Looper, so the cached success is
                // delivered after connect returns, on that thread; notifySuccess then clears the
                // list, including the listener just added.
                new Handler().post(new Runnable() {
                    public void run() {
                        notifySuccess(mZid);
                    }
                });
                return;
            }

            //if session already started, then wait for it to complete'n return
            if (anonymousSessionInitStarted) return;
            // Set inside the lock, so of two racing callers exactly one gets past here to start a
            // request.
            anonymousSessionInitStarted = true;
        }

        // Runs outside the lock; the callbacks take the lock again in notifySuccess or
        // notifyError.
        if (MSCManager.DEFAULT_SDK == MSCManager.API_SDK.ZDK) {
            connectZdk();
        } else if (MSCManager.DEFAULT_SDK == MSCManager.API_SDK.MobileSDK) {
            connectMsdk();
        } else {
            // Any other value falls back to the MobileSDK path.
            Log.e(TAG, "No valid API_SDK set in MscManager. Will failover to MobileSDK as a default!");
            connectMsdk();
        }
    }

    /**
     * setup the Manager to perform anon auth again.
     */
    @SuppressWarnings("serial")
    public void resetManager(Runnable postResetTask)
    {
        // Listeners already registered are kept; they are notified by the next attempt's result.
        synchronized (mListeners){
            anonymousSessionInitStarted = false;
            sessionAlreadyCreatedOnSuccess = false;
            mZid = null;
            mErrorCode = 0;
            mErrorMessage = null;
        }
        //post task for callers who want to be notified when the reset is concluded.
        if (postResetTask != null) {
            // Runs synchronously on the calling thread, after the state has been cleared.
            postResetTask.run();
        }
    }

    // clears caches and reobtains anonymous session and passes along the
    // listener back up to the caller.
    public void resetAndReobtainAnonSession(final MscAnonymousAuthListener listenerFromCaller) {
        // Captured before resetManager nulls mZid, so the new result can be compared with it.
        final String oldMscId = this.mZid;

        //reset mobile sdk and the MSC SessionManager
        MsdkAuthorization.clearSharedPrefs(mContext);
        // Both stored session copies are dropped first, so the reconnect cannot reuse them.
        MscMeldelixApplication.INSTANCE.getSessionManager().removeSession(SNID.Anonymous);

        resetManager(new Runnable() {
            public void run() {
                //connect again
                connect(new MscAnonymousAuthListener() {
                    @Override
                    public void onSuccess(String mscId) {
                        // If the reconnect returns the same id as before the reset, the caller
                        // gets onError with code 429 instead of onSuccess.
                        if (oldMscId != null && oldMscId.equals(mscId))
                        {
                            Log.e(TAG,
                                    "Got back our old anon zid after reset!");
                            if (listenerFromCaller != null) {
                                listenerFromCaller.onError(429,
                                        "Got back our old anon zid after reset!");
                            }
                        }
                        else
                        {
                            if (listenerFromCaller != null) {
                                listenerFromCaller.onSuccess(mscId);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (listenerFromCaller != null) {
                            listenerFromCaller.onError(errorCode, errorMsg);
                        }
                    }
                });
            }
        });
    }

    private void connectZdk() {
        // use MSC's app id
        String app = MSCManager.getMscAppId();
        AnonymousAuth anonAuth = new AnonymousAuth(mContext, app);

        anonAuth.connect(new AnonymousAuth$AnonymousAuthListener()
        {
            @Override
            public void onSuccess(String zid)
            {
                // The result is cached before notifying, so a connect made from inside a listener
                // callback sees the session as created and gets a posted replay.
                mZid = zid;
                sessionAlreadyCreatedOnSuccess = true;
                notifySuccess(zid);
            }

            @Override
            public void onError(int errorCode, String errorMsg)
            {
                // A failure leaves sessionAlreadyCreatedOnSuccess false, so the next connect
                // starts a fresh request.
                mErrorCode = errorCode;
                mErrorMessage = errorMsg;
                notifyError(errorCode, errorMsg);
            }
        });
    }

    private void connectMsdk() {
        MsdkAuthorization authZr = new MsdkAuthorization(mContext);

        authZr.connect(new MscResponseListener<String>() {
            @Override
            public void onSuccess(MscTaskResult<String> mscReturn)
            {
                // A null result is turned into an error with code 424 and the message below, and
                // reaches listeners through onError.
                if (mscReturn == null)
                {
                    mErrorCode = 424;
                    mErrorMessage = "Received a null reponse from MsdkAuthorization.connect";
                    notifyError(mErrorCode, mErrorMessage);
                    return;
                }

                // For example, a result of "abc" makes mZid "abc", and every queued listener
                // receives onSuccess("abc").
                mZid = mscReturn.getResult();
                sessionAlreadyCreatedOnSuccess = true;
                notifySuccess(mZid);
            }

            @Override
            public void onError(MscMeldelixError meldelixError)
            {
                mErrorCode = meldelixError.getCode();
                mErrorMessage = meldelixError.getMessage();
                notifyError(mErrorCode, mErrorMessage);
            }
        });
    }

    public void removeListener(MscAnonymousAuthListener listener) {
        synchronized(mListeners) {
            if (listener != null) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Copies and then clears the list before calling out, so each queued listener is notified once
     * per result. An exception from one listener is logged without stopping the rest. Listeners
     * run while the lock is held.
     */
    final void notifySuccess(String mscId) {
        synchronized(mListeners) {
            @SuppressWarnings("unchecked")
            List<MscAnonymousAuthListener> listeners = new ArrayList<MscAnonymousAuthListener>(mListeners);
            mListeners.clear();

            for (MscAnonymousAuthListener listener : listeners) {
                try {
                    listener.onSuccess(mscId);

                } catch (Exception e) {
                    Log.e(TAG, "Exception notifying success listener", e);
                }
            }
            listeners.clear();
            // Notified listeners were unregistered above; the in-progress flag is cleared so a
            // later connect can start again.
            anonymousSessionInitStarted = false;
        }
    }

    /**
     * Mirrors notifySuccess for failures: each queued listener gets onError once, and clearing the
     * in-progress flag lets the next connect retry.
     */
    final void notifyError(int errorCode, String errorMsg) {
        synchronized(mListeners) {
            @SuppressWarnings("unchecked")
            List<MscAnonymousAuthListener> listeners = new ArrayList<MscAnonymousAuthListener>(mListeners);
            mListeners.clear();

            for (MscAnonymousAuthListener listener : listeners) {
                try {
                    listener.onError(errorCode, errorMsg);

                } catch (Exception e) {
                    Log.e(TAG, "Exception notifying error listener", e);
                }
            }
            listeners.clear();
            anonymousSessionInitStarted = false;
        }
    }
}
