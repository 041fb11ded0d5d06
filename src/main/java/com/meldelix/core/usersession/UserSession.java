package com.meldelix.core.usersession;

import android.text.TextUtils;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.HashMap;

/**
 * Base class for user session objects
 */
public abstract class UserSession {
    private static final String TAG = UserSession.class.getSimpleName();

    /** Key to extract the ZID from a session map */
    public static final String ZID_KEY = "zid";
    /** Key to extract the APP ID from a session map */
    public static final String APP_ID_KEY = "app_id";
    /** Key to extract the USER ID from a session map */
    public static final String USER_ID_KEY = "user_id";
    /** Key to extract the TOKEN from a session map */
    public static final String TOKEN_KEY = "access_token";
    /** Key to extract the EXPIRES from a session map */
    public static final String EXPIRES_KEY = "expires";

    public String mZid;
    public String mAppId;
    public String mUserId;
    public String mToken;
    /** Social Network Id */
    public SocialUtil.SNID mSnId;

    /**
     * Base address for DAPI calls, shared by all session types.
     */
    protected static String sDapiUrl = "https://api.games.example/";

    /**
     * Creates a session from deserializing a session string
     */
    UserSession(String serializedData) {
    }

    /**
     * Creates a session from the information supplied
     */
    UserSession(String dapiUser, String dapiAppId, String meldelixId) {
        // Empty values are only logged and are stored anyway; shouldSaveSession later checks only
        // for null, so empty strings would still be saved.
        if (TextUtils.isEmpty(dapiUser) || TextUtils.isEmpty(dapiAppId) || TextUtils.isEmpty(meldelixId)) {
            Log.e(TAG, "Some params were empty");
        }

        mZid = dapiUser;
        mAppId = dapiAppId;
        mUserId = meldelixId;
    }

    /**
     * The token that should be used when making DAPI calls
     */
    public abstract String getDapiToken();

    /**
     * The user that should be used when making DAPI calls
     */
    public abstract String getDapiUser();

    /**
     * @return map of session information
     */
    public abstract HashMap<String, Object> getSessionMap();

    /**
     * Sessions with a valid zid, appId, userId and token should be saved.
     */
    public boolean shouldSaveSession() {
        // A session that failed to restore fully, or that has no token, is kept in memory only and
        // is not written to disk.
        return mZid != null && mAppId != null && mUserId != null && mToken != null;
    }

    /**
     * @return serialized session information as a string
     */
    abstract String serialize();
}
