/*
 * Keeps boolean user attributes in a private SharedPreferences store and syncs them with a remote
 * service through a sync handler that runs on the supplied HandlerThread. start must come first:
 * it creates the handler, opens the preferences and asks for the server values of every key
 * already stored. Before start and after destroy, the preference-backed methods do nothing or
 * return null. Local changes are written to the preferences first and then given to the handler as
 * "true"/"false" strings, and setLocal(Map) decodes that same string encoding back into preference
 * entries.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;
import java.util.Set;

class DefaultUserAttributesManager implements UserAttributesManager {
    
    /**
     * Attribute value for TRUE.
     */
    private static final String USER_ATTR_VALUE_TRUE = "true";
    
    /**
     * Attribute value for FALSE.
     */
    private static final String USER_ATTR_VALUE_FALSE = "false";
    
    /**
     * Attribute value for UNSET.
     */
    private static final String USER_ATTR_VALUE_UNSET = "zade_unset";
    
    private static final String LOG_TAG = DefaultUserAttributesManager.class.getSimpleName();
    
    private final AdRemoteService mRemoteService;
    
    private final HandlerThread mHandlerThread;
    
    private final AdConfiguration mConfig;
    
    /**
     * destroy() sets this back to null, so the local read and write methods become no-ops again
     * after shutdown.
     */
    private SharedPreferences mPrefs = null; // unset until start()
    
    private UserAttributesSyncHandler mSyncHandler;
    
    public DefaultUserAttributesManager(AdRemoteService remoteService,
            HandlerThread handlerThread, AdConfiguration config) {
        mRemoteService = remoteService;
        mHandlerThread = handlerThread;
        mConfig = config;
    }

    @Override
    public void start(Context context, AdsDelegate delegate) {
        mSyncHandler = new UserAttributesSyncHandler(this, mRemoteService,
                mHandlerThread.getLooper());
        mSyncHandler.setPeriodicSyncInterval(mConfig.getUserAttributesSyncInterval());
        // The preferences file is named after this class's simple name. It is opened before fetch
        // runs because fetch does nothing but log while mPrefs is null.
        mPrefs = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        // Requests server values for every key already stored locally, and passes the flag value
        // to the sync handler unchanged.
        fetch(3);
    }

    @Override
    public void destroy() {
        mPrefs = null;
        mSyncHandler.shutdown();
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) { }

    @Override
    public void set(String name, boolean value) {
        // first persist the value locally
        setLocal(name, value);
        
        // hand the value to the sync handler
        String strValue = (value ? USER_ATTR_VALUE_TRUE : USER_ATTR_VALUE_FALSE);
        mSyncHandler.set(name, strValue);
    }

    @Override
    public void setLocal(String name, boolean value) {
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(name, value);
            // commit writes synchronously on the calling thread before returning.
            editor.commit();
        }
    }

    @Override
    public void setLocal(Map<String, String> attrs) {
        if (mPrefs == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            String value = attr.getValue();
            // For example, {"a":"true", "b":"zade_unset", "c":"x"} stores a=true as a boolean,
            // removes b and stores c as the string "x", so getBoolean("c") then returns null.
            if (value.equals(USER_ATTR_VALUE_TRUE)) {
                editor.putBoolean(attr.getKey(), true);
            } else if (value.equals(USER_ATTR_VALUE_FALSE)) {
                editor.putBoolean(attr.getKey(), false);
            } else if (value.equals(USER_ATTR_VALUE_UNSET)) {
                editor.remove(attr.getKey());
            } else {
                editor.putString(attr.getKey(), value);
            }
        }
        // All entries land in one editor, so the whole map is committed in a single write.
        editor.commit();
    }

    @Override
    public Boolean getBoolean(String name) {
        // Null means unknown; a key stored as a string by setLocal(Map) also reads as null.
        Object value = (mPrefs != null ? mPrefs.getAll().get(name) : null);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return null;
        }
    }

    @Override
    public void fetch() {
        fetch(0);
    }
    
    /**
     * The public fetch() passes 0, and start passes its own flag value.
     */
    void fetch(int getAttributesFlags) {
        if (mPrefs != null) {
            // The set holds every stored key, including string-valued ones. An empty store sends
            // an empty set.
            Set<String> keys = mPrefs.getAll().keySet();
            mSyncHandler.fetch(keys, getAttributesFlags);
        } else if (AdLog.isEnabled()) {
            AdLog.e(LOG_TAG, "shared prefs not initialized (forgot to call start?)");
        }
    }

    @Override
    public void pause() {
        mSyncHandler.pause();
    }

    @Override
    public void resume() {
        mSyncHandler.resume();
    }

}
