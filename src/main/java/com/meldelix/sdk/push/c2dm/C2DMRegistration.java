/*
 * register saves the sender id, then sends the REGISTER intent to the services package with a
 * broadcast PendingIntent that stands for the app. The other static methods read and write one
 * private preferences file; the package-private ones serve the C2DM classes in this package. Every
 * write uses commit, so it is stored before the method returns.
 */
package com.meldelix.sdk.push.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meldelix.core.util.Log;

/**
 * Asks the device's C2DM service to register this app for a sender, and keeps the registration
 * state (sender id, registration id, retry backoff) in the app's preferences. The answer comes
 * back as a REGISTRATION broadcast, handled by {@link C2DMService}.
 */
public class C2DMRegistration {
    private static final String TAG = C2DMRegistration.class.getSimpleName();
    private static final String INTENT_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    /**
     * Extra names the REGISTER intent carries: "app" holds the PendingIntent and "sender" the
     * sender id.
     */
    private static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
    private static final String EXTRA_SENDER = "sender";

    private static final String PREFERENCES = "com.meldelix.sdk.push.c2dm";
    private static final String KEY_SENDER_ID = "senderId";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_BACKOFF = "backoff";
    /**
     * Backoff returned by getBackoff while none has been stored.
     */
    private static final long DEFAULT_BACKOFF = 2000;

    /**
     * Only static methods; no instances are made.
     */
    private C2DMRegistration() {
    }

    public static void register(Context context, String senderId) {
        Log.d(TAG, "Registering for C2DM with sender " + senderId);
        // Saved before the request is sent, so getSenderId already has it when the registration
        // answer arrives.
        getPreferences(context).edit().putString(KEY_SENDER_ID, senderId).commit();

        Intent registrationIntent = new Intent(INTENT_REGISTER);
        registrationIntent.setPackage(GSF_PACKAGE);
        // The PendingIntent wraps an empty Intent and serves to tell the C2DM service which app is
        // registering.
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra(EXTRA_SENDER, senderId);
        // startService only hands off the request; the result comes back later as a broadcast.
        context.startService(registrationIntent);
    }

    public static String getSenderId(Context context) {
        return getPreferences(context).getString(KEY_SENDER_ID, null);
    }

    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }

    static void clearRegistrationId(Context context) {
        // Removes the key rather than storing an empty value, so later reads fall back to their
        // default.
        getPreferences(context).edit().remove(KEY_REGISTRATION_ID).commit();
    }

    static long getBackoff(Context context) {
        return getPreferences(context).getLong(KEY_BACKOFF, DEFAULT_BACKOFF);
    }

    static void setBackoff(Context context, long backoff) {
        getPreferences(context).edit().putLong(KEY_BACKOFF, backoff).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app; every method here uses this one file.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
