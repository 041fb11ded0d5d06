/*
 * Keeps the SDK's process-wide settings in one enum singleton. init stores the application context
 * and ids, setters hold the server address and debug flag, and a private preferences file keeps
 * the device id and anonymous user id across launches. The fields are volatile, so a value written
 * on one thread is seen by request threads. Every preference method reads mContext, so init must
 * run before any of them or they throw NullPointerException.
 */
package com.meldelix.sdk.msc.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Holds what the Msc SDK keeps for the application: context, app and client ids, the user
 * sessions, the server address and the ids of this device and its anonymous user.
 */
public enum MscMeldelixApplicationImpl implements MscMeldelixApplication {

    INSTANCE;

    /** The server address unless Meldelix.setConfiguration sets "ApiUrl". */
    private static final String DEFAULT_MELDELIX_URL = "https://api.service.example/";

    private static final String PREFERENCES_NAME = "com.meldelix.sdk.msc.application";
    private static final String PREF_DEVICE_ID = "device_id";
    private static final String PREF_ANONYMOUS_USER_ID = "anonymous_user_id";

    private volatile Context mContext;
    private volatile String mAppId;
    private volatile int mClientId;
    /**
     * Starts at the default address and changes only through setMeldelixURL.
     */
    private volatile String mMeldelixURL = DEFAULT_MELDELIX_URL;
    private volatile boolean mDebugMode;
    /**
     * Created once with the enum constant; reset clears its sessions rather than replacing it.
     */
    private final MscSessionManager mSessionManager = new ZdkSessionManager();

    @Override
    public void init(Context context, String appId, int clientId) {
        // Keeps the application context rather than the one passed in, so a passed Activity is not
        // held for the life of the process.
        mContext = context.getApplicationContext();
        mAppId = appId;
        mClientId = clientId;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public int getClientId() {
        return mClientId;
    }

    @Override
    public MscSessionManager getSessionManager() {
        return mSessionManager;
    }

    public String getMeldelixURL() {
        return mMeldelixURL;
    }

    public void setMeldelixURL(String url) {
        mMeldelixURL = url;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An id made once for this installation and kept in the preferences.
     */
    public synchronized String getDeviceId() {
        // Synchronized so that two threads calling at first use cannot each generate and store a
        // different id. apply writes to disk later but updates the in-memory preferences at once,
        // so the next call reads the stored id.
        SharedPreferences prefs = getSharedPreferences();
        String deviceId = prefs.getString(PREF_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public String getAnonymousUserId() {
        return getSharedPreferences().getString(PREF_ANONYMOUS_USER_ID, null);
    }

    public void setAnonymousUserId(String userId) {
        getSharedPreferences().edit().putString(PREF_ANONYMOUS_USER_ID, userId).apply();
    }

    /**
     * Forgets the anonymous user and the sessions, as on a fresh install.
     */
    public void reset() {
        // Only the anonymous user id is removed; the device id stays, so the installation keeps
        // its identity after a reset.
        getSharedPreferences().edit().remove(PREF_ANONYMOUS_USER_ID).apply();
        mSessionManager.reset();
    }
}
