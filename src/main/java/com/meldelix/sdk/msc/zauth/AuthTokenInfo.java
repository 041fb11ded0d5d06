/*
 * Holds one authentication result: a token with its expiry and validity, the ids it belongs to,
 * and an optional master token with its own expiry. Instances come from one of four constructors,
 * each filling a different subset of fields, or from fromJSON, which parses a JSON object and uses
 * the ten-argument constructor. The token, zid, validity and expiry are fixed at construction;
 * only the master token and its expiry can change later, through setters. It implements
 * Serializable so instances can be stored or passed in serialized form.
 */
package com.meldelix.sdk.msc.zauth;

import com.meldelix.sdk.msc.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTokenInfo implements Serializable {
    private static final String TAG = AuthTokenInfo.class.getSimpleName();
    /**
     * Fixed so that serialized instances stay readable after the class is recompiled; changing it
     * makes older serialized forms fail to deserialize.
     */
    final private static long serialVersionUID = -6659883743171049763L;

    private static final String PARAM_AUTH_ZID = "zid";
    private static final String PARAM_AUTH_USER_ID_NAME = "userId";
    private static final String PARAM_AUTH_TOKEN = "token";
    private static final String PARAM_AUTH_EXPIRES = "expires";
    private static final String PARAM_AUTH_VALID = "valid";
    private static final String PARAM_AUTH_GWF_ID = "gwfId";
    private static final String PARAM_AUTH_PASSWORD = "password";
    private static final String PARAM_AUTH_EMAIL = "email";
    private static final String PARAM_AUTH_NETWORK = "network";
    private static final String PARAM_AUTH_SNID = "snid";
    private static final String PARAM_AUTH_APPID = "appId";
    private static final String PARAM_AUTH_MASTER_TOKEN = "masterToken";
    private static final String PARAM_AUTH_MASTER_EXPIRY = "masterExpires";

    final private String mToken;
    private String mUserId;
    private String mGwfId;
    final private String mZid;
    private String mAppId;
    private String mNetwork;
    final private Boolean mValid;
    final private Integer mExpires;
    private String mMasterToken;
    private Integer mMasterExpires;

    /**
     * Leaves userId, appId, network and both master fields null.
     */
    public AuthTokenInfo(String zid, String gwfId, Boolean valid, Integer expires, String token) {
        mZid = zid;
        mGwfId = gwfId;
        mValid = valid;
        mExpires = expires;
        mToken = token;
    }

    /**
     * Leaves gwfId, appId and network null.
     */
    public AuthTokenInfo(String zid, String userId, Boolean valid, String masterToken, Integer masterExpires, String token, Integer expires) {
        mZid = zid;
        mUserId = userId;
        mValid = valid;
        mMasterToken = masterToken;
        mMasterExpires = masterExpires;
        mToken = token;
        mExpires = expires;
    }

    /**
     * Leaves masterToken and masterExpires null until they are set through the setters.
     */
    public AuthTokenInfo(String zid, String userId, String gwfId, String appId, String networkName, Boolean valid, Integer expires, String token) {
        mValid = valid;
        mExpires = expires;
        mAppId = appId;
        mUserId = userId;
        mZid = zid;
        mGwfId = gwfId;
        mNetwork = networkName;
        mToken = token;
    }

    public AuthTokenInfo(String zid, String userId, String gwfId, String appId, String networkName, Boolean valid, Integer masterExpires, String masterToken, Integer expires, String token) {
        mValid = valid;
        mExpires = expires;
        mAppId = appId;
        mUserId = userId;
        mZid = zid;
        mGwfId = gwfId;
        mNetwork = networkName;
        mToken = token;
        mMasterToken = masterToken;
        mMasterExpires = masterExpires;
    }


    public String getZid() {
        return mZid;
    }

    public String getGwfId() {
        return mGwfId;
    }


    public String getUserId() {
        return mUserId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getNetwork() {
        return mNetwork;
    }

    public String getToken() {
        return mToken;
    }

    public Integer getExpires() {
        return mExpires;
    }

    /**
     * Returns the boxed flag as given. Instances built by fromJSON never hold null here, but the
     * constructors accept null, and unboxing a null throws NullPointerException.
     */
    public Boolean isValid() {
        return mValid;
    }

    public String getMasterToken() {
        return mMasterToken;
    }

    public void setMasterToken(String mMasterToken) {
        this.mMasterToken = mMasterToken;
    }

    public Integer getMasterExpires() {
        return mMasterExpires;
    }

    public void setMasterExpires(Integer mMasterExpires) {
        this.mMasterExpires = mMasterExpires;
    }

    /**
     * Returns null and logs when zid, userId, token or expires is missing or has the wrong type,
     * because those are read with the throwing getters. json itself must be non-null, since only
     * JSONException is caught.
     */
    public static AuthTokenInfo fromJSON(JSONObject json){
        AuthTokenInfo authTokenInfo = null;
        try {
            String zid = json.getString(PARAM_AUTH_ZID);
            String userId = json.getString(PARAM_AUTH_USER_ID_NAME);
            String token = json.getString(PARAM_AUTH_TOKEN);
            int expires = json.getInt(PARAM_AUTH_EXPIRES);
            // Optional fields fall back to library defaults rather than null: valid is false,
            // strings are empty and masterExpires is 0. For example
            // {"zid":"1","userId":"u","token":"t","expires":3600} yields gwfId "", masterToken ""
            // and masterExpires 0.
            boolean valid = json.optBoolean(PARAM_AUTH_VALID);
            String gwfId = json.optString(PARAM_AUTH_GWF_ID);
            String networkName = json.optString(PARAM_AUTH_NETWORK);
            String appId = json.optString(PARAM_AUTH_APPID);
            int masterExpires = json.optInt(PARAM_AUTH_MASTER_EXPIRY);
            String masterToken = json.optString(PARAM_AUTH_MASTER_TOKEN);
            authTokenInfo = new AuthTokenInfo(zid, userId, gwfId, appId, networkName, valid, masterExpires, masterToken, expires, token);

        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse json info for AuthTokenInfo: " + e.getMessage());
        }
        return authTokenInfo;
    }

    @Override
    public String toString() {
        return "zid:" + mZid + ", appId:" + mAppId + ", userId:" + mUserId + ", masterToken:" + mMasterToken + ", masterExpires:" +
                mMasterExpires + ", token:" + mToken + "zid:" + mZid + ", expires:" + mExpires + ", network:" + mNetwork;
    }
}
