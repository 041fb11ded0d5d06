/*
 * Queues user-attribute writes and reads as messages on one Looper. Each write sends a single
 * key/value pair to a remote service, and each read pulls attributes back into the attributes
 * manager. set() and fetch() post MSG_SET_ATTRIBUTE and MSG_FETCH_ATTRIBUTES, and handleMessage
 * sends them on to handleSetAttribute and handleFetchAttributes. A fetch waits while a write is
 * pending, and every fetch result schedules the next fetch, which makes the sync periodic. Pausing
 * holds fetches back until resume, and after shutdown every later message is ignored.
 */
package com.meldelix.sdk.mobileads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

class UserAttributesSyncHandler extends Handler {

    public static final String BUNDLE_KEY_ATTRIBUTE_KEY = "bundleAttrKey";
    public static final String BUNDLE_KEY_ATTRIBUTE_STRING_VALUE = "bundleAttrStringValue";
    public static final String BUNDLE_KEY_ATTEMPTS = "bundleAttempts";

    public static final int MSG_SET_ATTRIBUTE = 0x01;
    public static final int MSG_FETCH_ATTRIBUTES = 0x02;
    public static final int MSG_PAUSE = 0x03;
    public static final int MSG_RESUME = 0x04;

    /**
     * Set to true when a write starts being handled. It goes back to false only on success, on a
     * non-retryable failure, on a missing key or value, or when the attempt limit is reached, so
     * it also stays true through a retry delay. Fetches check it and wait.
     */
    boolean mSetAttributesPending;
    private boolean mPaused;
    private boolean mPendingFetch;
    /**
     * Attempts start at 0 and the write is dropped only when attempts is greater than 3, so a pair
     * is sent at most four times (attempts 0 to 3) before it is dropped.
     */
    private final int MAX_SET_ATTRIBUTE_RETRY_ATTEMPTS = 3;
    private final int RETRY_ON_FAILURE_DELAY_SECONDS = 20;

    interface FetchAttributesListener {
        void onSuccess(Map<String, Object> attributeMap);
        void onFailure(Set<String> keys, String failMessage);
    }
    
    private boolean mDead = false;
    /**
     * Measured in seconds; the default is 60 * 60 * 8 = 28800.
     */
    int mPeriodicSyncInterval;
    final UserAttributesManager mAttributesManager;
    private final AdRemoteService mRemoteService;
    
    static final String LOG_TAG = UserAttributesSyncHandler.class.getSimpleName();
    
    UserAttributesSyncHandler(UserAttributesManager attributesManager, AdRemoteService remoteService,
            Looper looper) {
        super(looper);
        mSetAttributesPending = false;
        mAttributesManager = attributesManager;
        mRemoteService = remoteService;
        // default sync interval: 8 hours
        mPeriodicSyncInterval = 60 * 60 * 8;
    }
    
    /**
     * MSG_PAUSE and MSG_RESUME messages stay in the queue, and callbacks may still enqueue work
     * later, but mDead makes handleMessage drop all of it.
     */
    void shutdown() {
        removeMessages(MSG_SET_ATTRIBUTE, null /* all objects */);
        removeMessages(MSG_FETCH_ATTRIBUTES, null/*all objects*/);
        mDead = true;
    }
    
    void setPeriodicSyncInterval(int secondsFetchInterval) {
        mPeriodicSyncInterval = secondsFetchInterval;
    }
    
    void pause() {
        sendMessage(obtainMessage(MSG_PAUSE));
    }
    
    void resume() {
        sendMessage(obtainMessage(MSG_RESUME));
    }
    
    @Override
    public void handleMessage(Message message) {
        if (mDead) {
            return;
        }

        switch (message.what) {
            case MSG_SET_ATTRIBUTE:
                Bundle bundle = message.getData();
                if (bundle != null) {
                    String key = bundle.getString(BUNDLE_KEY_ATTRIBUTE_KEY);
                    String value = bundle.getString(BUNDLE_KEY_ATTRIBUTE_STRING_VALUE);
                    int attempts = bundle.getInt(BUNDLE_KEY_ATTEMPTS, 0);
                    handleSetAttribute(key, value, attempts);
                }
                break;
                
            case MSG_FETCH_ATTRIBUTES:
                // While paused, the message's key set is thrown away and only a flag is kept. On
                // resume the manager's fetch() is called instead of replaying the message.
                if (mPaused) {
                    mPendingFetch = true;
                } else if (message.obj != null && message.obj instanceof Set) {
                    Set<String> keys = (Set) message.obj;
                    handleFetchAttributes(keys);
                }
                break;
                
            case MSG_PAUSE:
                mPaused = true;
                break;
                
            // mPaused and mPendingFetch change only here, so pause() and resume() take effect in
            // queue order relative to other messages.
            case MSG_RESUME:
                mPaused = false;
                if (mPendingFetch) {
                    mPendingFetch = false;
                    mAttributesManager.fetch();
                }
                break;
                
            default:
                break;
        }
    }
    
    void set(String scaledKey, String scaledValue) {
        set(scaledKey, scaledValue, 0, 0);
    }
    
    /**
     * The attempt count travels inside the Bundle, so a retry scheduled by the failure callback
     * keeps its count across messages.
     */
    final void set(final String scaledKey, final String scaledValue, final int attempts, int delaySeconds) {
        Bundle data = new Bundle();
        data.putString(BUNDLE_KEY_ATTRIBUTE_KEY, scaledKey);
        data.putString(BUNDLE_KEY_ATTRIBUTE_STRING_VALUE, scaledValue);
        data.putInt(BUNDLE_KEY_ATTEMPTS, attempts);
        Message m = obtainMessage(MSG_SET_ATTRIBUTE);
        m.setData(data);
        // The seconds are multiplied by a long so that large delays cannot overflow an int before
        // the millisecond conversion.
        sendMessageDelayed(m, delaySeconds * 1000L);
    }
    
    private void handleSetAttribute(final String key,final String value,final int attempts) {
        mSetAttributesPending = true;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (attempts > MAX_SET_ATTRIBUTE_RETRY_ATTEMPTS) {
                if (AdLog.isEnabled()) {
                    AdLog.w(LOG_TAG, "Reached maximum attempts while setting attribute");
                }
                mSetAttributesPending = false;
                return;
            }
            mRemoteService.setAttributes(Collections.singletonMap(key, (Object)value), new SetAttributesListener() {

                @Override
                public void onSetAttributes(Map<String, Object> attributeMap) {
                    mSetAttributesPending = false;
                }

                @Override
                public void onFailedToSetAttributes(Map<String, Object> localCache,
                        boolean shouldRetry, String failMessage) {
                    // Retries keep mSetAttributesPending true, so fetches keep deferring through
                    // each 20-second wait, up to the attempt limit.
                    if (shouldRetry) { //retry after a delay
                        set(key, value, attempts + 1, RETRY_ON_FAILURE_DELAY_SECONDS);
                    } else {
                        mSetAttributesPending = false;
                        if (AdLog.isEnabled()){
                            AdLog.e(LOG_TAG, "could not set attributes on server: " + failMessage.toString());
                        }
                    }
                }
            });
        } else {
            if (AdLog.isEnabled()) {
                AdLog.w(LOG_TAG, "set attributes call is missing key or value");
            }
            mSetAttributesPending = false;
        }
    }
    
    void fetch(Set<String> keysToFetch, int delaySeconds) {
        Message message = obtainMessage(MSG_FETCH_ATTRIBUTES);
        message.obj = keysToFetch;
        sendMessageDelayed(message, delaySeconds * 1000L);
    }
    
    private void handleFetchAttributes(final Set<String> keysToFetch) {
        // The same key set is posted again after 20 seconds, and the check repeats until no write
        // is pending.
        if (mSetAttributesPending) {
            //need to wait for set attributes to complete.
            if (AdLog.isEnabled()) {
                AdLog.i(LOG_TAG, "Due to pending set attribute, deferring fetch for "+
                        RETRY_ON_FAILURE_DELAY_SECONDS);
            }
            fetch(keysToFetch, RETRY_ON_FAILURE_DELAY_SECONDS);
        } else {
            // Removes every other queued fetch, such as an earlier periodic one, so that only the
            // fetch scheduled by this request's callback stays queued. Without it, each extra
            // fetch() call would start its own repeating loop.
            removeMessages(MSG_FETCH_ATTRIBUTES);
            mRemoteService.getAttributes(keysToFetch, new GetAttributesListener() {
                @Override
                public void onGetAttributes(final Map<String, String> attrs) {
                    // Posting makes setLocal run on this handler's Looper thread, whatever thread
                    // delivers the callback.
                    post(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (AdLog.isEnabled()) {
                                AdLog.v(LOG_TAG, "fetch attributes: " + attrs.toString());
                            }
                            mAttributesManager.setLocal(attrs);
                        }
                    });
                    // Schedules the next sync for the same keys. With the default interval it runs
                    // 28800 seconds later.
                    fetch(keysToFetch, mPeriodicSyncInterval);
                }
    
                @Override
                public void onFailedToGetAttributes(Set<String> keys, String msg) {
                    if (AdLog.isEnabled()) {
                        AdLog.e(LOG_TAG, "Failed to fetch attributes: " + msg.toString());
                    }
                    // The retry uses the key set that the service reports back, not keysToFetch,
                    // and waits a full sync interval instead of the short retry delay.
                    fetch(keys, mPeriodicSyncInterval);
                }
            });
        }
    }
}
