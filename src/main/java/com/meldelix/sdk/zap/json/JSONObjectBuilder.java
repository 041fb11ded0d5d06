/*
 * Wraps one JSONObject so that callers can add values without handling JSONException: each put
 * overload forwards to the wrapped object and logs any failure instead of throwing. copyTo and
 * copyFrom move all top-level keys between the wrapped object and another object through the
 * static copyJSON.
 */
package com.meldelix.sdk.zap.json;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectBuilder {
  
  private static final String LOG_TAG = JSONObjectBuilder.class.getSimpleName();
  /**
   * Created once and returned as is by getJSONObject, so changes made through that reference also
   * show here and in toString.
   */
  private final JSONObject mJSONObject = new JSONObject();

  public JSONObject getJSONObject() {
    return mJSONObject;
  }

  public void put(String key, boolean value) {
    // On JSONException the error is only logged and the call returns normally.
    try {
      mJSONObject.put(key, value);
    } catch (JSONException e) {
      Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
    }
  }

  public void put(String key, int value) {
    try {
      mJSONObject.put(key, value);
    } catch (JSONException e) {
      Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
    }
  }

  public void put(String key, float value) {
    // The float is widened to double; a NaN or infinite value makes put throw, so such a value is
    // logged and not stored.
    try {
      mJSONObject.put(key, value);
    } catch (JSONException e) {
      Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
    }
  }

  public void put(String key, long value) {
    try {
      mJSONObject.put(key, value);
    } catch (JSONException e) {
      Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
    }
  }

  public void put(String key, String value) {
    try {
      // A null String removes any existing mapping for the key instead of storing a value.
      mJSONObject.put(key, value);
    } catch (JSONException e) {
      Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
    }
  }

  public void put(String key, JSONObject value) {
    try {
      mJSONObject.put(key, value);
    } catch (JSONException e) {
      Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
    }
  }

  public void put(String key, JSONArray value) {
    try {
      mJSONObject.put(key, value);
    } catch (JSONException e) {
      Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
    }
  }

  /**
   * Copies this builder's json object to the target.
   */
  public void copyTo(JSONObject target) {
    copyJSON(mJSONObject, target);
  }

  /**
   * Copies to this builder's json object from the source.
   */
  public void copyFrom(JSONObject source) {
    copyJSON(source, mJSONObject);
  }

  @Override
  public String toString() {
    return mJSONObject.toString();
  }

  /**
   * Copies all key values from the source to the destination json objects. Any keys in destination will be over-written.
   */
  public static void copyJSON(JSONObject source, JSONObject destination) {

    // Null on either side or an empty source makes this a no-op, and destination keys that are
    // absent from source are kept.
    if (destination == null || source == null || source.length() == 0) {
      return;
    }

    Iterator<String> keys = source.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = source.opt(key);
      try {
        // A failure on one key is logged, and the loop goes on with the remaining keys.
        destination.put(key, value);
      } catch (JSONException e) {
        Log.e(LOG_TAG, "Exception adding key " + key + " value + " + value, e);
      }
    }
  }
}
