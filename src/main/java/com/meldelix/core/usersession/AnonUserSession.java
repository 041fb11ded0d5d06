/*
 * Holds an anonymous user's session: the ids from UserSession plus a password, an access token and
 * the token's expiry kept as a string. A session is built either from explicit values or from the
 * JSON produced by serialize, and both paths end in init, which also marks the network as
 * Anonymous. serialize and the deserializing constructor use the same six keys, so a round trip
 * restores every value. getSessionMap exposes only a subset, with the expiry converted to a
 * number, and update replaces only the token and expiry.
 */
package com.meldelix.core.usersession;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonUserSession extends UserSession {
    private static final String TAG = AnonUserSession.class.getSimpleName();

    public static final String PASSWORD_KEY = "password";

    /**
     * This field is package-private and written only by init. serialize saves it, but
     * getSessionMap leaves it out.
     */
    String mPassword;
    /**
     * The expiry is kept as a string, unlike the long used by the other session types, so
     * getSessionMap must parse it.
     */
    public String mTokenExpires;

    public AnonUserSession(String dapiUser, String dapiAppId, String meldelixId, String password, String token, String tokenExpire) {
        super(dapiUser, dapiAppId, meldelixId);
        init(password, token, tokenExpire);
    }

    AnonUserSession(String serializedData) {
        // The base constructor ignores its argument, so every field comes from the JSON parsed
        // below.
        super(serializedData);
        try {
            JSONObject serialized = new JSONObject(serializedData);
            mZid = serialized.getString(UserSession.ZID_KEY);
            mAppId = serialized.getString(UserSession.APP_ID_KEY);
            mUserId = serialized.getString(UserSession.USER_ID_KEY);

            String password = serialized.getString(PASSWORD_KEY);
            String token = serialized.getString(UserSession.TOKEN_KEY);
            String tokenExpire = serialized.getString(UserSession.EXPIRES_KEY);

            init(password, token, tokenExpire);
        } catch (JSONException e) {
            // A malformed string or a missing key is only logged. Fields read before the failure
            // stay set, and init is skipped, which leaves mSnId null.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public HashMap<String, Object> getSessionMap() {
        HashMap<String, Object> sessionMap = new HashMap<String, Object>();
        sessionMap.put(ZID_KEY, mZid);
        sessionMap.put(USER_ID_KEY, mUserId);
        sessionMap.put(TOKEN_KEY, mToken);
        // Long.parseLong throws NumberFormatException if the stored expiry is null or not a
        // decimal number. For example, "3600" becomes 3600L.
        sessionMap.put(EXPIRES_KEY, Long.parseLong(mTokenExpires));
        return sessionMap;
    }

    private void init(String password, String token, String tokenExpire) {
        mPassword = password;
        mToken = token;
        mTokenExpires = tokenExpire;
        mSnId = SocialUtil.SNID.Anonymous;
    }

    @Override
    String serialize() {
        JSONObject serialized = new JSONObject();
        try {
            serialized.put(ZID_KEY, mZid);
            serialized.put(APP_ID_KEY, mAppId);
            serialized.put(USER_ID_KEY, mUserId);
            serialized.put(PASSWORD_KEY, mPassword);
            serialized.put(TOKEN_KEY, mToken);
            serialized.put(EXPIRES_KEY, mTokenExpires);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return serialized.toString();
    }
    
    public void update(String token, String expire){
        mToken = token;
        mTokenExpires = expire;
    }

    @Override
    public String getDapiUser() {
        // The ZID doubles as the DAPI user, and the token is returned unencoded, unlike in the
        // Facebook session.
        return mZid;
    }

    @Override
    public String getDapiToken() {
        return mToken;
    }
    
}
