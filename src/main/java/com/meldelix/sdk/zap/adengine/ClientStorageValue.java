/*
 * Holds one client storage entry as a string value plus an expiry time, both updated from JSON
 * commands. set replaces the string and restarts the expiry. incrBy parses the string as an int
 * the first time, caches that number, then adds to the cache and rewrites the string to match.
 * Once a parse fails, a flag blocks all later increments and expiry refreshes until set is called
 * again. getJSON and shouldBePurged read the current state back out.
 */
package com.meldelix.sdk.zap.adengine;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ClientStorageValue
{
    private final static String LOG_TAG = ClientStorageValue.class.getSimpleName();

    /**
     * Returned by getExpiryDate when no expiry date has been set.
     */
    private static final long INVALID_EXPIRY_DATE = -1;

    interface ClientStorageJsonKey {
        static final String Value = "value";
        static final String Expiry = "expiration";
    }

    private String mStringValue;
    private ClientStorageValueInt mIntValue;
    /**
     * Set when the stored string fails to parse as an int; only set clears it.
     */
    private boolean mIntCoercionError;
    private Date    mExpiryDate;

    /**
     * Null until the first successful incrBy; set resets it to null so the next increment
     * re-parses the new string.
     */
    class ClientStorageValueInt
    {
        int mInt;
    }


    public ClientStorageValue(){
        this.mStringValue = null;
        this.mIntValue = null;
        this.mIntCoercionError = false;
        this.mExpiryDate = null;
    }

    /**
     * The int cache and error flag keep their defaults (null, false), so the first incrBy parses
     * this value.
     */
    public ClientStorageValue(String value, long expiredDate){
        this.mStringValue = value;
        this.mExpiryDate = new Date(expiredDate);
    }

    /**
     * A missing "value" key throws before any field changes; the expiry is in seconds from now, so
     * an expiration of 60 gives the current time plus 60000 ms.
     */
    public void set(JSONObject detail, int defaultExpiration) throws JSONException {
        this.mStringValue = detail.getString(ClientStorageJsonKey.Value);
        this.mIntValue = null;
        this.mIntCoercionError = false;

        int expiration = detail.optInt(ClientStorageJsonKey.Expiry, defaultExpiration);
        this.mExpiryDate = new Date(System.currentTimeMillis() + (expiration * 1000L));
    }

    public void incrBy(JSONObject detail, int defaultExpiration) throws JSONException {

        // Read before any state changes, so a missing or non-numeric value leaves the entry
        // untouched.
        int value = detail.getInt(ClientStorageJsonKey.Value);

        if(!mIntCoercionError){

            if(mIntValue == null){

                // A null string counts as 0; e.g. stored "5" with value 3 gives a cached 8 and a
                // string of "8".
                int currentValue = 0;

                try {

                    if(mStringValue != null){
                        currentValue = Integer.parseInt(mStringValue);
                    }

                    mIntValue = new ClientStorageValueInt();
                    mIntValue.mInt = currentValue + value;
                    mStringValue = Integer.toString(mIntValue.mInt);

                } catch (NumberFormatException ex) {
                    Log.e(LOG_TAG, "Could not coerce client storage value into int", ex);
                    mIntCoercionError = true;
                }
            } else {
                // Plain int addition, so a sum past Integer.MAX_VALUE wraps around.
                mIntValue.mInt = mIntValue.mInt + value;
                mStringValue = Integer.toString(mIntValue.mInt);
            }
        }

        // The expiry is refreshed only when the increment succeeded.
        if(!mIntCoercionError){
            int expiration = detail.optInt(ClientStorageJsonKey.Expiry, defaultExpiration);
            mExpiryDate = new Date(System.currentTimeMillis() + (expiration * 1000L));
        } else {
            Log.e(LOG_TAG, "Unable to IncrBy non-int value " + mStringValue);
        }
    }

    /**
     * The value is written as a nested object when the string parses as a JSON object, otherwise
     * as the raw string; the expiry is written as epoch milliseconds in string form.
     */
    public JSONObject getJSON(boolean includeExpiration) throws JSONException {

        JSONObject  result = new JSONObject();
        JSONObject  asJsonObject = null;

        try {
            asJsonObject = new JSONObject(mStringValue);
        } catch (JSONException ex) { }

        result.put(ClientStorageJsonKey.Value, asJsonObject != null ? asJsonObject : mStringValue);

        if(includeExpiration && mExpiryDate != null) {
            result.put(ClientStorageJsonKey.Expiry, String.valueOf(mExpiryDate.getTime()));
        }

        return result;
    }

    /**
     * Purges when there is no value, no expiry, or the expiry is strictly before the given date.
     */
    public boolean shouldBePurged(Date currentDate) {
        boolean    purgeIt = false;

        if (this.mStringValue == null) {
            purgeIt = true;
        } else if (this.mExpiryDate == null) {
            purgeIt = true;
        } else if (this.mExpiryDate.before(currentDate)) {
            purgeIt = true;
        }

        return purgeIt;
    }

    public String getValue() {
        return this.mStringValue;
    }

    public long getExpiryDate(){
        return this.mExpiryDate == null ? INVALID_EXPIRY_DATE : this.mExpiryDate.getTime();
    }
}
