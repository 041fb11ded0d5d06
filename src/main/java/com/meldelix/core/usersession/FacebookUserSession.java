/*
 * Keeps a Facebook login's session: the ZID, app id and user id from UserSession plus the access
 * token and a numeric expiry. Sessions come from the explicit constructor or from JSON written by
 * serialize, and both end in init, which stores the token and sets the network to Facebook. DAPI
 * calls do not use the raw token directly: getDapiToken packs the app id, the network name, the
 * ZID, the user id and the token into one encoded session string. getSessionMap and serialize
 * expose the same values under the shared UserSession keys.
 */
package com.meldelix.core.usersession;

import com.meldelix.core.util.DAPIEncoder;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a session for the user that logs in with Facebook
 */
public class FacebookUserSession extends UserSession {
    private static final String TAG = FacebookUserSession.class.getSimpleName();

    public long mAccessTokenExpires;

    /**
     * @param dapiUser ZID
     * @param dapiAppId APP ID
     * @param userId User ID
     * @param accessToken Access Token
     */
    public FacebookUserSession(String dapiUser, String dapiAppId, String userId, String accessToken, long accessTokenExpires) {
        super(dapiUser, dapiAppId, userId);
        init(accessToken, accessTokenExpires);
    }

    @Override 
    public String getDapiToken() {
        String session = null;
        try {
            // mSnId must already have been set by init. Because all five values feed the encoding,
            // a change through update or the public fields alters the next result.
            session = DAPIEncoder.encodeSession(mAppId, mSnId.toString(), mZid, mUserId, mToken);
        } catch (JSONException e) {
            // The failure is logged without its cause and the method returns null, so callers must
            // handle a null token.
            Log.e(TAG, "Unable to encode facebook session");
        }
        return session;
    }

    @Override 
    public String getDapiUser() {
        return mZid;
    }
    
    FacebookUserSession(String serializedData) {
        // The base constructor does nothing with the string; the fields are filled from the parsed
        // JSON.
        super(serializedData);
        try {
            JSONObject serialized = new JSONObject(serializedData);
            mZid = serialized.getString(UserSession.ZID_KEY);
            mAppId = serialized.getString(UserSession.APP_ID_KEY);
            mUserId = serialized.getString(UserSession.USER_ID_KEY);

            String token = serialized.getString(UserSession.TOKEN_KEY);
            // getLong reads back the expiry that serialize wrote as a long.
            long expires = serialized.getLong(UserSession.EXPIRES_KEY);
            
            init(token, expires);
        }
        catch (JSONException e) {
            // On bad JSON or a missing key, only a log entry remains. init is skipped, so the
            // token, expiry and network id keep their defaults.
            Log.e(TAG, e.getMessage(), e);
        }
    }
    
    private void init(String accessToken, long accessTokenExpires) {
        mToken = accessToken;
        mAccessTokenExpires = accessTokenExpires;
        mSnId = SocialUtil.SNID.Facebook;
    }

    @Override
    String serialize() {
        JSONObject serialized = new JSONObject();
        try {
            serialized.put(ZID_KEY, mZid);
            serialized.put(APP_ID_KEY, mAppId);
            serialized.put(USER_ID_KEY, mUserId);
            serialized.put(TOKEN_KEY, mToken);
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
     * Only the token and expiry are replaced; the ids and network stay untouched. The saved copy
     * changes only when the session is passed to UserSessionManager.addSession again.
     */
    public void update(String token, long expire) {
        mToken = token;
        mAccessTokenExpires = expire;
    }
    
    protected static final String OAUTH = "oauth";
}
