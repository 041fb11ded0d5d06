/*
 * The single enum constant holds the shared state: the application context and network saved by
 * registerForPushNotifications, and the listener. didRegisterForPushNotifications needs that first
 * call to have happened. The other did methods are hooks for the receiving side, and most of them
 * only log.
 */
package com.meldelix.sdk.push;

import android.content.Context;

import com.meldelix.api.PushNotification;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.UuidManager;
import com.meldelix.sdk.push.c2dm.C2DMRegistration;

/**
 * The entry to push notifications. registerForPushNotifications asks C2DM for a registration id;
 * once C2DMService gets it, the id is added to the push server's contact list of the user signed
 * in on the given network. Received messages go to the registered listener; a listener that is
 * registered again replaces the previous one.
 */
public enum PushNotificationManager {
    /**
     * The only instance; an enum keeps it single.
     */
    INSTANCE;

    private static final String TAG = "PushNotificationManager";

    private Context mContext;
    private SNID mSnid;
    /**
     * volatile because setting the listener and delivering messages are not synchronized; a
     * delivering thread sees the latest listener.
     */
    private volatile PushNotificationListener mListener;

    public synchronized void registerForPushNotifications(Context context, SNID snid, String senderId) {
        // Application context, so the stored value outlives any activity passed in.
        mContext = context.getApplicationContext();
        mSnid = snid;
        // Only starts registration; the registration id comes back later through
        // didRegisterForPushNotifications.
        C2DMRegistration.register(mContext, senderId);
    }

    public synchronized SNID getSnid() {
        return mSnid;
    }

    public void registerNotificationListener(PushNotificationListener listener) {
        mListener = listener;
    }

    public synchronized void didRegisterForPushNotifications(String registrationId) {
        // An id that arrives before registerForPushNotifications has stored a context is dropped
        // with a log line.
        if (mContext == null) {
            Log.e(TAG, "Registered for push notifications before registerForPushNotifications was called");
            return;
        }
        try {
            // Uses the stored network, the device uuid and the sender id saved by
            // C2DMRegistration; the server's answer is only logged.
            PushNotification.getSharedInstance(mContext, mSnid).addToContactList(registrationId,
                    UuidManager.getUuid(mContext), C2DMRegistration.getSenderId(mContext),
                    new PushNotification.PushNotificationResponseListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean added) {
                            Log.d(TAG, "Push registration id added to the contact list: " + added);
                        }

                        @Override
                        public void onError(String error) {
                            Log.e(TAG, "Could not add the push registration id to the contact list: " + error);
                        }
                    });
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "No user session to add the push registration id for", e);
        }
    }

    public void didUnregister(Context context) {
        Log.d(TAG, "Unregistered from push notifications");
    }

    public void didReceiveRegistrationError(Context context, String error) {
        Log.e(TAG, "Push registration failed: " + error);
    }

    public void didReceiveMessage(Context context, PushNotificationMessage message) {
        // Read into a local once, so the null check and the call use the same listener even if
        // another thread replaces it.
        PushNotificationListener listener = mListener;
        if (listener != null) {
            listener.onMessage(message);
        } else {
            // With no listener the message is dropped after a warning; it is not queued.
            Log.w(TAG, "No listener for push message of type " + message.getMessageType());
        }
    }

    public void didSelectNotification(String pushAppData) {
        Log.d(TAG, "Notification selected with app data " + pushAppData);
    }
}
