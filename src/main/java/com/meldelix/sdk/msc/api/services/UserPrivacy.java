/*
 * Holds per-field privacy levels read from a JSON object and decides whether a field is hidden
 * from a viewer. The instance map links field keys to the level codes user, friends or everyone.
 * The static map links the display labels "Only Me", "Friends" and "Everyone" to those codes, and
 * it is filled by each constructor call. Until one UserPrivacy has been built, getValue(String)
 * returns null and getKey returns "".
 */
package com.meldelix.sdk.msc.api.services;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrivacy {
	public static final String USER = "user";
	public static final String FRIENDS = "friends";
	public static final String EVERYONE = "everyone";

	private static HashMap<String,String> sPrivacyValues = new HashMap<String,String>();
	private final HashMap<String,String> mPrivacySettings = new HashMap<String,String>();
	
	public UserPrivacy(JSONObject privacy) {
		sPrivacyValues.put("Only Me", USER);
		sPrivacyValues.put("Friends", FRIENDS);
		sPrivacyValues.put("Everyone", EVERYONE);

		if (privacy != null) {
			Iterator<String> sources = privacy.keys();
			while (sources.hasNext()) {
				String sourceName = sources.next();
				
				String privacySetting = null;
				try {
					// If get throws JSONException, the stack trace is printed and the key is still
					// stored, with a null value.
					privacySetting = (String) privacy.get(sourceName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPrivacySettings.put(sourceName, privacySetting);
			}
		}
	}
	
	public String getValue() {
		// Serializes the current settings, including later setPrivacy changes, as a JSON object
		// string.
		final JSONObject result = new JSONObject(mPrivacySettings);
		return result.toString();
	}

	public String getPrivacy(String key) {
		return mPrivacySettings.get(key);
	}
	
	public void setPrivacy(String key, String value) {
		mPrivacySettings.put(key, value);
	}

	public Set<String> getPrivacyKeys() {
		return mPrivacySettings.keySet();
	}
	
	/**
	 * Private when the level is user, or friends for a non-friend viewer. For example, "friends"
	 * with isFriend false gives true, while "everyone" or an unknown key gives false.
	 */
	public boolean isFieldPrivate(String key, boolean isFriend) {
		boolean result = false;
		String privacy = getPrivacy(key);
		if (privacy!=null) {
			if (privacy.equals(USER) || (privacy.equals(FRIENDS) && !isFriend)) {
				result = true;
			} 
		}
		return result;
	}
	
	public static String getValue(String key) {
		return sPrivacyValues.get(key);
	}
	
	/**
	 * Reverse lookup from code to display label, found by a linear scan: getKey("friends") returns
	 * "Friends", and an unmatched code returns the empty string.
	 */
	public static String getKey(String value) {
		Iterator<String> sources = sPrivacyValues.keySet().iterator();
		String result = "";
		while (sources.hasNext()) {
			String sourceName = sources.next();
			if (sPrivacyValues.get(sourceName).equals(value)) {
				result = sourceName;
				break;
			}
		}
		return result;
	}
}
