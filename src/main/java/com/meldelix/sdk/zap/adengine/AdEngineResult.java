package com.meldelix.sdk.zap.adengine;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;
import com.meldelix.sdk.zap.service.ApiResult;

import org.json.JSONObject;

/**
 * <p>The job of {@link AdEngineResult} is to provide the response from the Ad Engine.</p>
 */
public class AdEngineResult extends ApiResult {
    private final boolean mIsSuccess;
    private final JSONObject mClientStorageUpdates;
    
    /**
     * Constructs an ad engine result.
     * 
     * @param response The simple HTTP response.
     */
    public AdEngineResult(SimpleHttpResponse response) {
        super(response);
        
        Object object = getData();
        // Success means only that the data is a JSON object. Any other data, or none, counts as
        // failure and carries no storage updates.
        mIsSuccess = (object instanceof JSONObject);
        mClientStorageUpdates = mIsSuccess ? readClientStorageUpdates((JSONObject)object) : null;
    }    

    /**
     * Constructs an ad engine result with the provided JSON and error.
     * 
     * @param json  JSON object with response information. Might be null.
     * @param code  The error code, if any. Might be null.
     * @param message The error description, if any. Might be null.
     */
    public AdEngineResult(Object json, String code, String message) {
        super(json, code, message);
        
        mIsSuccess = (json instanceof JSONObject);
        // Uses the same rule as the response-based constructor, so both ways of building a result
        // agree on isSuccess.
        mClientStorageUpdates = mIsSuccess ? readClientStorageUpdates((JSONObject)json) : null;
    }        
            
    /**
     * Returns a JSONObject with any storage updates returned from the Ad Engine.
     * @return a JSONObject with storage updates, might be null.
     */
    public JSONObject getClientStorageUpdates() {
        return mClientStorageUpdates;
    }
    
    /**
     * Indicates if the data attribute contains a valid JSONObject.
     * @return <code>true</code> if the data attribute contains a valid JSONObject, false otherwise.
     */
    public boolean isSuccess() {
        return mIsSuccess;
    }
    
    /**
     * Whether a failed call may be sent again. Calls that can be repeated safely say so.
     * @return <code>false</code> unless a subclass allows a retry.
     */
    public boolean shouldRetry() {
        return false;
    }

    /**
     * Reads the storage updates from the parameter {@link JSONObject}, if they exist.
     * @param jsonObject The response JSON
     * @return A JSONObject containing the storage updates or null if there aren't any updates.
     */
    public static JSONObject readClientStorageUpdates(JSONObject jsonObject) {
        // Returns null when the key is absent or not an object; the caller must not pass a null
        // argument.
        return jsonObject.optJSONObject( AdEngineResultKey.ClientStorage);
    }

    /** The keys for requests to and responses from Ad Engine methods. */
    interface AdEngineResultKey {
        
        /** The key for storage objects. */
        static final String ClientStorage = "clientStorage";
    }
}
