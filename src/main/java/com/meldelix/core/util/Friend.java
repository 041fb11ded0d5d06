/*
 * Holds one friend's identifiers, names, picture link and a JSON object of extra parameters, and
 * converts to and from a JSON form. The JSONObject constructor reads the keys zid, snUid, name and
 * params, and toString writes those same four keys, so its output can be parsed back by that
 * constructor. User name, first and last name and picture url are not written by toString, so they
 * do not survive that round trip. The has methods look only inside mParams, never at the plain
 * fields such as mPictureUrl.
 */
package com.meldelix.core.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a single friend. It stores the ZID, sn_uid, friend's name and a generic Json Object 
 * to store any extra parameters. It supplies a convenience method for checking and extracting some known
 * extra parameters.
 *
 */
public class Friend
{
    private static final String TAG = "Friend";
    
    private static final String KEY_NAME = "name";
    private static final String KEY_ZID = "zid";
    private static final String KEY_SNUID = "snUid";
    private static final String KEY_PARAMS = "params";
    
    /**
     * Keys looked up inside mParams by hasTimeStamp and hasPicture, not keys of the top-level
     * friend JSON.
     */
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_PICUTRE_URL = "pictureUrl";
    
    public String mZid = null;
    public String mSNUID;
    public String mName;
    public String mUserName;
    public String mFirstName;
    public String mLastName;
    public String mPictureUrl;
    public JSONObject mParams = null;
    
    public Friend(String zid)
    {
        mZid = zid;
    }
    
    public Friend(String zid, String snuid)
    {
        mZid = zid;
        mSNUID = snuid;
    }
    
    public Friend(String zid, String snuid, String username, String fname, String lname, String picturelink, JSONObject params)
    {
        mZid = zid;
        mSNUID = snuid;
        mUserName = username;
        mFirstName = fname;
        mLastName = lname;
        mPictureUrl = picturelink;
        // The display name joins first and last name with one space, e.g. "Ann" and "Lee" give
        // "Ann Lee".
        mName = fname + " " + lname;
        mParams = params;
    }
    
    public Friend(String zid, String snuid, String name, JSONObject params)
    {
        mZid = zid;
        mSNUID = snuid;
        mName = name;
        mParams = params;
    }
    
    public Friend(JSONObject friend)
    {
        // optString yields an empty string for a missing key, and optJSONObject yields null when
        // params is missing or not an object, so sparse input still builds a Friend.
        mZid = friend.optString(Friend.KEY_ZID);
        mSNUID = friend.optString(Friend.KEY_SNUID);
        mName = friend.optString(Friend.KEY_NAME);
        mParams = friend.optJSONObject(Friend.KEY_PARAMS);
    }
    
    public boolean hasPicture()
    {
        return hasParameter(KEY_PICUTRE_URL);
    }
    
    public boolean hasTimeStamp()
    {
        return hasParameter(KEY_TIMESTAMP);
    }
    
    public boolean hasParameter(String key)
    {
        boolean hasParam = false;
        try
        {
            // getString throws for an absent key, so a missing parameter reaches the catch and is
            // logged at error level; a present but empty value returns false without logging.
            if(mParams != null && !TextUtils.isEmpty(mParams.getString(key)))
            {
                hasParam = true;
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
        
        return hasParam;
    }
    
    public String getName()
    {
        return mName;
    }
    
    public String getUserName()
    {
        return mUserName;
    }
    
    public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}
    
    public String getFirstName()
    {
        return mFirstName;
    }
    
    public String getLastName()
    {
        return mLastName;
    }
    
    public String getPictureUrl()
    {
        return mPictureUrl;
    }
    
    public void setName(String mName)
    {
        this.mName = mName;
    }
    
    public void setFirstName(String mFirstName)
    {
        this.mFirstName = mFirstName;
    }
    
    public void setLastName(String mLastName)
    {
        this.mLastName = mLastName;
    }
    
    public void setPictureUrl(String mPictureUrl)
    {
        this.mPictureUrl = mPictureUrl;
    }
    
    @Override
    public String toString()
    {
        String friendJsonString = null;
        try
        {
            JSONObject friendJson = new JSONObject();
            // Empty or null fields are left out, matching the empty strings the JSONObject
            // constructor leaves for missing keys.
            if(!TextUtils.isEmpty(mZid))
            {
                friendJson.put(KEY_ZID, mZid);
            }
            if(!TextUtils.isEmpty(mSNUID))
            {
                friendJson.put(KEY_SNUID, mSNUID);
            }
            if(!TextUtils.isEmpty(mName))
            {
                friendJson.put(KEY_NAME, mName);
            }
            if(null != mParams)
            {
                friendJson.put(KEY_PARAMS, mParams);
            }
            friendJsonString = friendJson.toString();
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        // Null when building the JSON fails, which callers printing or parsing this string must
        // allow for.
        return friendJsonString;
    }
}
