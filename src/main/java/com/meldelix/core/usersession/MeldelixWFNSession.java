/*
 * Holds the session for a Meldelix ID login: the ZID, app id and user id from UserSession, plus an
 * access token and a numeric expiry. It is built from explicit values or from the JSON that
 * serialize writes, and both routes finish in init, which also tags the session as MeldelixWFN.
 * The token goes to DAPI calls as stored, without the encoding the Facebook session applies. The
 * expiry field is private and is read through getDapiTokenExpiration.
 */
package com.meldelix.core.usersession;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores session information for a user that logs in with ZUID
 */
public class MeldelixWFNSession extends UserSession {
    /**
     * Session for a user who logs in with a Meldelix ID.
     */
    private static final String TAG = MeldelixWFNSession.class.getSimpleName();

    /**
     * The expiry defaults to 0 when init never runs, for example after a failed deserialization.
     */
    private long mAccessTokenExpires;

    /**
     * @param dapiUser Zuid
     * @param dapiAppId APP ID
     */
    public MeldelixWFNSession(String dapiUser, String dapiAppId, String userId, String accessToken, long accessTokenExpires) {
        super(dapiUser, dapiAppId, userId);
        init(accessToken, accessTokenExpires);
    }
    
    @Override
    public String getDapiToken() {
        // Returns the stored token unchanged, or null if it was never set.
        return mToken;
    }

    @Override
    public String getDapiUser() {
        return mZid;
    }
    
    /**
     * Returns the expiry time of the access token
     */
    public long getDapiTokenExpiration() {
        return mAccessTokenExpires;
    }

    MeldelixWFNSession(String serializedData) {
        // The base constructor ignores the string, so the JSON below is the only source of the
        // fields.
        super(serializedData);
        try {
            JSONObject serialized = new JSONObject(serializedData);
            mZid = serialized.getString(UserSession.ZID_KEY);
            mAppId = serialized.getString(UserSession.APP_ID_KEY);
            mUserId = serialized.getString(UserSession.USER_ID_KEY);

            String token = serialized.getString(UserSession.TOKEN_KEY);
            long expires = serialized.getLong(UserSession.EXPIRES_KEY);
            
            init(token, expires);
        }
        catch (JSONException e) {
            // Parse errors and missing keys are only logged. Fields read before the failure keep
            // their values, and mSnId stays null because init is not reached.
            Log.e(TAG, e.getMessage(), e);
        }
    }
    
    /**
     * Both constructors share this method so that the token, expiry and network id are always set
     * the same way.
     */
    private void init(String accessToken, long accessTokenExpires) {
        mToken = accessToken;
        mAccessTokenExpires = accessTokenExpires;
        mSnId = SocialUtil.SNID.MeldelixWFN;
    }

    @Override
    String serialize() {
        JSONObject serialized = new JSONObject();
        try {
            serialized.put(ZID_KEY, mZid);
            serialized.put(APP_ID_KEY, mAppId);
            serialized.put(USER_ID_KEY, mUserId);
            serialized.put(TOKEN_KEY, mToken);
            // The expiry is stored as a JSON number, matching the getLong call in the
            // deserializing constructor.
            serialized.put(EXPIRES_KEY, mAccessTokenExpires);
        }
        catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return serialized.toString();
    }

    @Override
    public HashMap<String, Object> getSessionMap() {
        HashMap<String, Object> sessionMap = new HashMap<String, Object>();
        sessionMap.put(ZID_KEY, mZid);
        sessionMap.put(USER_ID_KEY, mUserId);
        sessionMap.put(TOKEN_KEY, mToken);
        sessionMap.put(EXPIRES_KEY, mAccessTokenExpires);
        return sessionMap;
    }
    
    /**
     * Only the token and expiry change. The copy in preferences keeps the old values until the
     * session is saved again, for example through UserSessionManager.addSession when
     * shouldSaveSession holds.
     */
    public void update(String token, long expire) {
        mToken = token;
        mAccessTokenExpires = expire;
    }
}
