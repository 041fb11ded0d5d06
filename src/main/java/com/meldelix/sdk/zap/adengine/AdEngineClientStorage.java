package com.meldelix.sdk.zap.adengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.zap.execution.ServiceThreadPoolExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The job of the class is to manage client-side storage in the Ad Engine.</p>
 * <p>Values are kept until they have expired, at which point they are purged from storage.</p>
 * <p>Each value may have its own expiration timeframe. If one is not provided, a suggested default value can be set/retrieved.</p>
 */
class AdEngineClientStorage {
    private static final String LOG_TAG = AdEngineClientStorage.class.getSimpleName();
    
    private static final String SHARED_PREFS = "adengine_clientstorage";
    private static final String SHARED_PREFS_KEY = "clientstorage_json";
    private static final int DEFAULT_EXPIRATION_IN_SECONDS = 600;

    private static AdEngineClientStorage sStorage;
    
    /**
     * Serializes disk writes on executor threads; it is separate from the instance monitor so a
     * slow commit never blocks readers or updates.
     */
    private Object mWriteLock = new Object();
    private SharedPreferences mPrefs;
    private Map<String, ClientStorageValue> mValues;
    /**
     * Incremented under the instance lock for each update, so every snapshot gets a unique,
     * increasing number.
     */
    private int mNextVersion = 0;
    /**
     * Highest version actually committed to preferences; guarded by mWriteLock, not by the
     * instance monitor.
     */
    private int mVersion = 0;
    private int mDefaultExpirationInSeconds = DEFAULT_EXPIRATION_IN_SECONDS;
    
    AdEngineClientStorage(Context context) {
        mPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // Loads persisted values once; expired entries are not dropped here but on the next purge.
        mValues = readStorageValues();
    }
    
    /**
     * Returns the shared storage instance.
     * @param context The context in which storage should be returned.
     * @return an AdEngineClientStorage instance (never null)
     */
    public synchronized static AdEngineClientStorage getSharedStorage(Context context) {
        // The first caller's context is kept for the life of the process; later contexts are
        // ignored.
        if(sStorage == null) {
            sStorage = new AdEngineClientStorage(context);
        }
        
        return sStorage;
    }
    
    /**
     * Returns the default number of seconds that values should be stored.
     * @return int value in seconds
     */
    public int getDefaultExpirationInSeconds() {
        return mDefaultExpirationInSeconds;
    }
    
    /**
     * Sets the default number of seconds that values should be stored.
     * @param seconds Number of seconds for default expiration
     */
    public void setDefaultExpirationInSeconds(int seconds) {
        mDefaultExpirationInSeconds = seconds;
    }
    
    /**
     * Returns all of the children keys and values from storage (if they exist) as a single JSON string. If the values cannot be retrieved, null is returned.
     * @return Stored values in a JSON string or null.
     */
    public String getValuesAsJSONString() {
        return getValuesAsJSONString(false);
    }

    /**
     * <p>Returns all of the children keys and values from storage (if they exist) as a JSONObject. If there are no values, null is returned.</p>
     * <p>Each stored value is put as a JSON formatted string.</p>
     * @return JSONObject with all stored values. Expired values are purged first.
     * @throws JSONException if there is a problem generating JSON from stored values
     */
    public synchronized JSONObject getValuesAsJSON() throws JSONException {
        return getValuesAsJSON(false);
    }

    /**
     * Swallows JSONException and returns null, so callers cannot tell an empty store from a
     * serialization failure.
     */
    private String getValuesAsJSONString(boolean withVersion) {    
        String json = null;
        try {
            JSONObject root = getValuesAsJSON(withVersion);
            if(root != null) {
                json = root.toString();
            }
        } catch(JSONException e) {
            Log.e(LOG_TAG, "Unable to create JSON from AdEngineClientStorage", e);
        }
        return json;    
    }
    
    /**
     * The versioned form nests each value as an object and is the shape written to preferences and
     * read back by readStorageValues; the plain form embeds each value as a string.
     */
    private synchronized JSONObject getValuesAsJSON(boolean withVersion) throws JSONException {
        // Purge any expired values
        purgeValuesIfNecessary();

        // Gather non-expired values and their keys into a JSON object
        JSONObject root = new JSONObject();
        // Iterating keySet then calling get is safe here because the method holds the instance
        // lock and nothing in the loop changes mValues.
        for(String key : mValues.keySet()) {
            ClientStorageValue value = mValues.get(key);
            JSONObject json = value.getJSON(withVersion);
            if(withVersion) {
                // We want to keep the JSON value as nested JSONObject
                root.put(key, json);
            } else {
                // or a JSON formated string.
                root.put(key, json.toString());
            }
        }
        
        // Return null rather than an empty object
        if (root.length() == 0) {
            root = null;
        }
        return root;      
    }
    
    /**
     * Updates client storage with the provided key,value pairs. The string is expected to be in valid JSON.
     * @param update Proposed client-storage update.
     * @return True if JSON is correctly parsed, otherwise false.
     */
    public boolean updateWithJsonString(String update) {
        boolean success = true;
        // A null or empty string is treated as a successful no-op, not a parse error.
        if(!TextUtils.isEmpty(update)) {
            try {
                JSONObject json = new JSONObject(update);
                this.update(json);
            } catch(JSONException e) {
                // The whole update text is logged when it fails to parse.
                Log.e(LOG_TAG, "Unable to parse update string "+update, e);
                success = false;
            }
        }
        return success;
    }
            
    /**
     * Updates the client storage with the provided key,value pairs.<br/>
     * Two types of updates are supported, <i>Set</i> and <i>IncrBy</i>.<br/>
     * The updates object parameter is expected to have a 'set' and/or 'incrBy' nested JSON object. The key,value pairs in the nested objects support the specified updates. Parameters not specified in the updates object are not changed.<br/>
     * All stored values are saved asynchronously after the update is applied.<br/>
     * No update is performed if the parameter is null.
     * @param updates Proposed JSON update.
     */
    public synchronized void update(JSONObject updates) {
        
        if(updates != null) {
            // Expired entries are removed first so an incrBy on an expired key starts from a fresh
            // value rather than the stale one.
            purgeValuesIfNecessary();
            
            // Process 'set' operations
            JSONObject setOperations = updates.optJSONObject(ClientStorageCommand.Set);
            // Both command objects are read before either is applied, and all sets run before any
            // incrBy, so a key present in both is set and then incremented.
            JSONObject incrByOperations = updates.optJSONObject(ClientStorageCommand.IncrBy);
            if(setOperations != null) {
                Iterator<String> keys = setOperations.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    try {
                        if(mValues.containsKey(key)) {
                            ClientStorageValue value = mValues.get(key);
                            // The current default expiration is passed on each call, so changing
                            // the default affects only values set or incremented afterwards.
                            value.set(setOperations.getJSONObject(key), mDefaultExpirationInSeconds);
                            
                        } else {
                            ClientStorageValue value = new ClientStorageValue();
                            value.set(setOperations.getJSONObject(key), mDefaultExpirationInSeconds);
                            mValues.put(key, value);
                        }
                    } catch(JSONException ex) {
                        // A bad entry is logged and skipped; the other keys in the same update are
                        // still applied.
                        Log.e(LOG_TAG, "Exception handling storage Set for key " + key, ex);
                    }
                }
            }
            
            // Process 'incrBy' operations
            if(incrByOperations != null) {
                Iterator<String> keys = incrByOperations.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    try {
                        if(mValues.containsKey(key)) {
                            ClientStorageValue value = mValues.get(key);
                            value.incrBy(incrByOperations.getJSONObject(key), mDefaultExpirationInSeconds);
                        } else {
                            ClientStorageValue value = new ClientStorageValue();
                            value.incrBy(incrByOperations.getJSONObject(key), mDefaultExpirationInSeconds);
                            mValues.put(key, value);
                        }
                    } catch(JSONException ex) {
                        Log.e(LOG_TAG, "Exception handling storage IncrBy for key " + key, ex);
                    }
                }
            }

            // Save values to shared storage
            final int version = ++mNextVersion;
            final String json = getValuesAsJSONString(true);
            ServiceThreadPoolExecutor executor = ServiceThreadPoolExecutor.getSharedThreadPool();
            // Persistence happens off the calling thread; writes that have not run yet are lost if
            // the process dies.
            executor.execute( new Runnable() {
                public void run() {
                    writeStorageValues(version, json);
                }
            });
        }
    }

    private synchronized void purgeValuesIfNecessary() {
        // Purge any values that have expired
        boolean update = false;
        Date now = new Date();
        // Keys are collected first and removed afterwards, because removing from a HashMap while
        // iterating its keySet would throw ConcurrentModificationException.
        List<String> expiredKeys = new ArrayList<String>();
        for(String key : mValues.keySet()) {
            ClientStorageValue value = mValues.get(key);
            if(value.shouldBePurged(now)) {
                expiredKeys.add(key);
                update = true;
            }
        }
        if(update) {
            for(String key : expiredKeys) {
                mValues.remove(key);
            }
        }
    }
    
    private Map<String, ClientStorageValue> readStorageValues() {
        Map<String, ClientStorageValue> values = new HashMap<String, ClientStorageValue>();
        String json = null;
        // Any missing key, wrong stored type or unparsable JSON yields an empty map instead of an
        // exception.
        if(mPrefs.contains(SHARED_PREFS_KEY)) {
            try {
                json = mPrefs.getString(SHARED_PREFS_KEY, null);
            } catch(ClassCastException ex) {
                // Fall through with json=null
                Log.e(LOG_TAG, "Exception reading json", ex);
            }
        }
        if(json != null) {
            JSONObject root = null;
            try {
                root = new JSONObject(json);
            } catch(JSONException jsonEx) {
                Log.e(LOG_TAG, "Exception parsing JSON " + json, jsonEx);
            }
            if(root != null) {
                Iterator<String> keys = root.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    try {
                        JSONObject obj = root.getJSONObject(key);
                        // Expects the versioned layout written by update: each key maps to an
                        // object with "value" and "expiration"; an entry missing either is logged
                        // and dropped.
                        String value = obj.getString("value");
                        long expiration = obj.getLong("expiration");
                        values.put(key, new ClientStorageValue(value, expiration));
                    } catch(JSONException ex) {
                        Log.e(LOG_TAG, "Exception reading json for stored key " + key, ex);
                    }
                }
            }
        }
        return values;
    }
    
    /**
     * Runs on executor threads. The version check drops stale snapshots: if version 5 commits
     * before version 4 arrives, version 4 is discarded.
     */
    final void writeStorageValues(int version, String json) {
        synchronized(mWriteLock) {
            // Only write if this is newer than the last saved version
            if(version > mVersion) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString(SHARED_PREFS_KEY, json);
                // commit writes synchronously, which is acceptable because this already runs in
                // the background.
                editor.commit();
                mVersion = version;
            }
        }
    }
    
    /**
     * A list of all supported commands.
     */
    interface ClientStorageCommand {
        static final String Set = "set";
        static final String IncrBy = "incrBy";
    }
}
