/*
 * Turns the custom_attributes object of a store reply into a map from each attribute name to a
 * string map of its fields. It gives that map to the listener and then stops the
 * storeCustomAttributes profile.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.listener.CustomAttributesListener;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply to a custom attributes store. Only object-valued attributes are kept, and array
 * and scalar values are skipped.
 */
class EconomyManagerStoreCustomAttributesListener implements RemoteRequestListener
{
	final EconomyManager manager;
	final CustomAttributesListener listener;

	EconomyManagerStoreCustomAttributesListener(EconomyManager manager, CustomAttributesListener listener)
	{
		this.manager = manager;
		this.listener = listener;
	}

	public void onSuccess(JSONObject response)
	{
		try
		{
			Map<String, Map<String, String>> customAttributes = new HashMap<>();
			// A missing custom_attributes object throws JSONException and ends in ParseError.
			JSONObject attributes = response.getJSONObject("custom_attributes");
			Iterator<String> keys = attributes.keys();
			while (keys.hasNext())
			{
				String aKey = keys.next();
				// For example, {"a":{"x":1},"b":[1]} keeps only a, which becomes {x=1}.
				if (!(attributes.get(aKey) instanceof JSONObject)) {
					continue;
				}
				JSONObject object = attributes.optJSONObject(aKey);
				Iterator<String> valuesKeys = object.keys();
				Map<String, String> attributeValue = new HashMap<>();
				while (valuesKeys.hasNext())
				{
					String key = valuesKeys.next();
					// optString turns every value into text. The number 1 becomes "1", and a
					// nested object becomes its JSON text.
					attributeValue.put(key, object.optString(key));
				}
				customAttributes.put(aKey, attributeValue);
			}
			this.listener.onSuccess(customAttributes);
		}
		catch (JSONException e)
		{
			this.listener.onError(EconomyErrorCode.ParseError, e.getLocalizedMessage());
		}

		// The profile is always stopped with success=true, even after a parse error.
		this.manager.mProfiler.stopProfileAndPrint("EconomyManager.storeCustomAttributes", true);
	}

	public void onError(int statusCode, String message, JSONObject response)
	{
		// A failed server call reports ServerCommunicationError and stops the profile with false.
		this.listener.onError(EconomyErrorCode.ServerCommunicationError, message);

		this.manager.mProfiler.stopProfileAndPrint("EconomyManager.storeCustomAttributes", false);
	}
}
