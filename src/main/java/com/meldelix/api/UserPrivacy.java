/*
 * Holds per-field privacy levels read from a JSON object and answers whether a field is hidden
 * from a viewer. Stored levels are the strings "user", "friends" and "everyone"; a static table
 * maps the display labels "Only Me", "Friends" and "Everyone" to them, with getValue(String) and
 * getKey translating in each direction. getValue() serialises the current settings back to JSON.
 */
package com.meldelix.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrivacy {
    public static final String USER = "user";
    public static final String FRIENDS = "friends";
    public static final String EVERYONE = "everyone";
    private final HashMap<String, String> mPrivacySettings = new HashMap();
    /**
     * Static and refilled by every constructor call; until one instance has been built,
     * getValue(String) returns null and getKey returns "".
     */
    private static HashMap<String, String> sPrivacyValues = new HashMap();

    public UserPrivacy(JSONObject settings) {
        sPrivacyValues.put("Only Me", "user");
        sPrivacyValues.put("Friends", "friends");
        sPrivacyValues.put("Everyone", "everyone");
        if(settings != null) {
            Iterator keys = settings.keys();

            while(keys.hasNext()) {
                String field = (String)keys.next();
                String privacy = null;

                try {
                    privacy = (String)settings.get(field);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                this.mPrivacySettings.put(field, privacy);
            }

        }
    }

    public String getValue() {
        JSONObject settings = new JSONObject(this.mPrivacySettings);
        return settings.toString();
    }

    public String getPrivacy(String field) {
        return this.mPrivacySettings.get(field);
    }

    public void setPrivacy(String field, String privacy) {
        this.mPrivacySettings.put(field, privacy);
    }

    public Set<String> getPrivacyKeys() {
        // This is the map's live key view, so removing from it removes settings.
        return this.mPrivacySettings.keySet();
    }

    /**
     * "user" is always private; "friends" is private only when isFriend is false; "everyone", any
     * other string or a missing field gives false, e.g. "friends" with isFriend false yields true.
     */
    public boolean isFieldPrivate(String field, boolean isFriend) {
        boolean isPrivate = false;
        String privacy = this.getPrivacy(field);
        if(privacy != null) {
            if(privacy.equals("user")) {
                isPrivate = true;
            } else if(privacy.equals("friends") && !isFriend) {
                isPrivate = true;
            }
        }

        return isPrivate;
    }

    public static String getValue(String key) {
        return sPrivacyValues.get(key);
    }

    /**
     * Linear reverse lookup through the label table; a value with no matching label, including
     * null, yields "".
     */
    public static String getKey(String value) {
        String result = "";
        Iterator keys = sPrivacyValues.keySet().iterator();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            if(sPrivacyValues.get(key).equals(value)) {
                result = key;
                break;
            }
        }

        return result;
    }
}
