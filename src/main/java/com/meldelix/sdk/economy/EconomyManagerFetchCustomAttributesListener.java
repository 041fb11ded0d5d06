/*
 * The resulting map goes to a CustomAttributesListener, and catalog_version is passed on only
 * after that. A server error becomes ServerCommunicationError and still passes on catalog_version
 * from the error body. Example: a custom_attributes value of {"a":{"x":1},"b":["p","q"],"c":5}
 * becomes a → {x → "1"} and b → {p → "", q → ""}. The entry c is dropped.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.CustomAttributesListener;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts "custom_attributes" into a map of maps. An object value keeps its key/value pairs, and
 * an array value becomes keys with empty values.
 */
class EconomyManagerFetchCustomAttributesListener implements RemoteRequestListener {
  final EconomyManager manager;
  final CustomAttributesListener listener;

  EconomyManagerFetchCustomAttributesListener(EconomyManager manager, CustomAttributesListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  public void onSuccess(JSONObject response) {
    try {
      Map<String, Map<String, String>> customAttributes = new HashMap<>();
      // getJSONObject throws a JSONException when the field is absent, so such a reply is reported
      // as a parse error.
      JSONObject attributes = response.getJSONObject("custom_attributes");
      Iterator<String> keys = attributes.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        Map<String, String> attributeValue = new HashMap<>();
        // Values that are neither an object nor an array, such as strings or numbers, add no entry
        // to the result.
        if ((attributes.get(key) instanceof JSONObject)) {
          JSONObject object = attributes.optJSONObject(key);
          Iterator<String> objectKeys = object.keys();
          while (objectKeys.hasNext()) {
            String k = objectKeys.next();
            // optString renders each nested value as text, so the number 1 becomes "1" and a
            // nested object becomes its JSON text.
            attributeValue.put(k, object.optString(k));
          }

          customAttributes.put(key, attributeValue);
        } else if ((attributes.get(key) instanceof JSONArray)) {
          JSONArray array = attributes.getJSONArray(key);
          int i = 0;
          while (i < array.length()) {
            // Duplicate array entries collapse into one key, so ["p","p"] gives a map of size one.
            attributeValue.put(array.optString(i), "");
            i++;
          }
          customAttributes.put(key, attributeValue);
        }
      }
      // The listener gets the whole map only after every key has been converted; one bad value
      // means it receives ParseError instead.
      this.listener.onSuccess(customAttributes);

      if (response != null)
        this.manager.handleCatalogVersion(response.optString("catalog_version"));
    }
    catch (JSONException e) {
      this.listener.onError(EconomyErrorCode.ParseError, e.getLocalizedMessage());
    }

    // The profile is stopped as successful even when parsing failed.
    this.manager.mProfiler.stopProfileAndPrint("EconomyManager.fetchCustomAttributes", true);
  }

  public void onError(int statusCode, String message, JSONObject response)
  {
    // The listener is told before the profile stops and before catalog_version is handled.
    this.listener.onError(EconomyErrorCode.ServerCommunicationError, message);

    this.manager.mProfiler.stopProfileAndPrint("EconomyManager.fetchCustomAttributes", false);

    if (response != null)
      this.manager.handleCatalogVersion(response.optString("catalog_version"));
  }
}
