/*
 * Holds one friend record: a zid, a social-network uid, a display name and its parts, a picture
 * URL and a JSON params object. Each constructor fills a different subset of these fields, and the
 * rest stay null. The has* checks read keys from the params object, not from the fields. In
 * Friends.getFriendResponses, the params object is the friend's whole JSON entry.
 */
package com.meldelix.sdk.msc.api.services;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend implements User {
    private static final String KEY_NAME = "name";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_SNUID = "snUid";
    private static final String KEY_ZID = "zid";
    /**
     * These two keys are looked up only inside mParams, through hasParameter.
     */
    public static final String KEY_PICUTRE_URL = "pictureUrl";
    public static final String KEY_TIMESTAMP = "timestamp";
    public String mZid = null;
    public String mSNUID;
    public String mName;
    public String mFirstName;
    public String mLastName;
    public String mUserName;
    public String mPictureUrl;
    public JSONObject mParams = null;
    private static final String TAG = "Friend";

    public Friend(String zid) {
        mZid = zid;
    }

    @Override
    public String getZid() {
        return mZid;
    }

    public Friend(String zid, String snUid) {
        mZid = zid;
        mSNUID = snUid;
    }

    public Friend(String zid, String snUid, String name, JSONObject params) {
        mZid = zid;
        mSNUID = snUid;
        mName = name;
        mParams = params;
    }

    public Friend(String zid, String snUid, String userName, String firstName, String lastName, String pictureUrl, JSONObject params) {
        mZid = zid;
        mSNUID = snUid;
        this.mUserName = userName;
        this.mFirstName = firstName;
        this.mLastName = lastName;
        this.mPictureUrl = pictureUrl;
        // Plain string concatenation turns a null part into the text "null", so firstName "Ann"
        // with a null lastName gives "Ann null".
        this.mName = firstName + " " + lastName;
        mParams = params;
    }

    /**
     * optString gives "" for a missing key, so these fields are empty rather than null.
     * optJSONObject gives null when "params" is absent or is not an object.
     */
    public Friend(JSONObject friend) {
        mZid = friend.optString(KEY_ZID);
        mSNUID = friend.optString(KEY_SNUID);
        mName = friend.optString(KEY_NAME);
        mParams = friend.optJSONObject(KEY_PARAMS);
    }

    public boolean hasPicture(){
        return hasParameter(KEY_PICUTRE_URL);
        
    }
    
    public boolean hasTimeStamp(){
        return hasParameter(KEY_TIMESTAMP);
    }
    
    /**
     * True only when params exist and the key maps to a non-empty string. A missing key makes
     * getString throw, which is logged and gives false.
     */
    public boolean hasParameter(String key){
        try {
            if(mParams != null && !TextUtils.isEmpty(mParams.getString(key))){
                return true;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    public String getName() {
       return mName;
    }
    public String getUserName() {
        return mUserName;
     }
    public void setUserName(String userName) {
        this.mUserName = userName;
     }
    public String getFirstName() {
        return mFirstName;
     }
    public String getLastName() {
        return mLastName;
     }
    public String getPictureUrl(){
        return mPictureUrl;
    }

    public void setName(String name) {
        this.mName = name;
     }
    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
     }
    public void setLastName(String lastName) {
        this.mLastName = lastName;
     }
    public void setPictureUrl(String pictureUrl) {
        this.mPictureUrl = pictureUrl;
     }
    
    @Override
    public String toString() {
        // Pairs are appended with no separator, so a zid of 5 and an snUid of 7 print as "zid =
        // 5snUid = 7".
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(mZid)){
            sb.append("zid = " + mZid);
        }
        if (!TextUtils.isEmpty(mSNUID)){
            sb.append("snUid = " + mSNUID);
        }
        if (!TextUtils.isEmpty(mName)){
            sb.append("name = " + mName);
        }
        if (mParams != null){
            sb.append("params = " + mParams);
        }
        return sb.toString();
    }
}
