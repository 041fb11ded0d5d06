package com.meldelix.api;

import android.text.TextUtils;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MscFriend class represents a friend of the current user as returned by DAPI.
 */
public class Msc$MscFriend
{
    private static final String TAG = "MscFriend";

    private static final String KEY_SNUID = "snUid";
    private static final String KEY_SNID = "snId";
    private static final String KEY_ZID = "zid";
    private static final String KEY_FIRSTNAME = "firstName";
    private static final String KEY_LASTNAME = "lastName";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_MAPPING = "mapping";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_GAMES = "games";
    public static final String KEY_PICSQUARE_URL = "picSquare";
    public static final String KEY_PIC_URL = "pic";
    final Msc msc;
    
    /**
     * [msc string] Meldelix ID of the user
     */
    public String mZid = null;

    /**
     * [msc string] Social network UID of the user
     */
    public String mSNUID;

    /**
     * [msc string] id of social network used by user
     */
    public SocialUtil.SNID mSNID;

    /**
     * [msc string] First name of user
     */
    public String mFirstName;

    /**
     * [msc string] Last name of user
     */
    public String mLastName;
    /**
     * [msc String] Gender of the user
     */
    public String mGender;

    /**
     * [msc string] Profile picture_url
     */
    public String mPicUrl;
    
    /**
     * [msc string] Profile picture_urlSquare
     */
    public String mPicSquareUrl;
    
    /**
     * [msc string] ids of the games the user plays
     */
    ArrayList<String> mGames = null;

    public String mUserName;

    /**
     * [msc Hash] Mappings keyed by social network, each holding a zid and snid.
     */
    public HashMap<String, Msc$MscSNMapping> mMappings;

    /**
     * Constructor specifying only the ZID of the user. All other user
     * information stays unset.
     * 
     * @param zid
     *            Meldelix ID of the user
     */
    public Msc$MscFriend(Msc msc, String zid)
    {
        this.msc = msc;
        mZid = zid;
    }

    public boolean hasPicture()
    {
        // This always returns true, whether or not any picture URL is set.
        return true;
    }

    /**
     * Parameterized constructor provides data for the friend
     * 
     * @param data
     *            Data for the friend presented as a JSONObject
     */
    public Msc$MscFriend(Msc msc, JSONObject data)
    {
        this.msc = msc;
        // optString gives an empty string, never null, for absent keys, so these fields are ""
        // when missing.
        mZid = data.optString(KEY_ZID);
        mSNUID = data.optString(KEY_SNUID);
        mSNID = SocialUtil.SNID.getSNID(data.optString(KEY_SNID));
        mFirstName = data.optString(KEY_FIRSTNAME);
        mLastName = data.optString(KEY_LASTNAME);
        mGender = data.optString(KEY_GENDER);
        mPicUrl = data.optString(KEY_PIC_URL);
        mPicSquareUrl = data.optString(KEY_PICSQUARE_URL);
        mUserName = data.optString(KEY_USERNAME);
        
        try
        {
            JSONArray item = data.optJSONArray(KEY_GAMES);
            // mGames is always non-null after this constructor, even when "games" is absent.
            mGames = new ArrayList<String>();
            if (item != null)
            {
                int length = item.length();
                for (int i = 0; i < length; i += 1)
                {
                	// Non-string entries are stored through toString, for example 5 becomes "5".
                	mGames.add(item.get(i).toString());
                }
            }

            JSONObject mappings = data.optJSONObject(KEY_MAPPING);
            if (mappings != null)
            {
                Iterator<String> iterator = mappings.keys();
                int length = mappings.length();
                if (length > 0)
                {
                    // mMappings stays null when "mapping" is absent or empty, so callers must
                    // check it for null.
                    mMappings = new HashMap<String, Msc$MscSNMapping>();
                    while (iterator.hasNext())
                    {
                        String snid = iterator.next();
                        // getJSONObject throws if a value is not an object, which ends the mapping
                        // parse and leaves only the entries read so far.
                        JSONObject item2 = mappings.getJSONObject(snid);
                        if (item2 != null)
                        {
                            Msc$MscSNMapping addition = new Msc$MscSNMapping(item2.optString("zid"), item2.optString("snid"));
                            mMappings.put(snid, addition);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // Fields set before the failure are kept, so the object is still partly filled.
            Log.e(TAG, "Missing Game element from DAPI JSON response");
        }
    }

    /**
     * Does the user play this game or not
     */
    public boolean doesPlay(String gameId)
    {
        // A friend made with only a ZID has null mGames and always returns false.
        if (mGames == null || mGames.isEmpty())
        {
            return false;
        }
        return mGames.contains(gameId);
    }

    public JSONObject toJSON()
    {
        JSONObject out = null;
        try
        {
            out = new JSONObject();
            // Empty strings are omitted, so optString defaults from parsing never appear in the
            // output.
            if (!TextUtils.isEmpty(mZid))
            {
                out.put(KEY_ZID, mZid);
            }
            if (!TextUtils.isEmpty(mSNUID))
            {
                out.put(KEY_SNUID, mSNUID);
            }
            if (!TextUtils.isEmpty(mFirstName))
            {
                out.put(KEY_FIRSTNAME, mFirstName);
            }
            if (!TextUtils.isEmpty(mLastName))
            {
                out.put(KEY_LASTNAME, mLastName);
            }
            if (!TextUtils.isEmpty(mGender))
            {
                out.put(KEY_GENDER, mGender);
            }
            if (mSNID != null)
            {
                // The SNID value is put as its object, not through getSNID's source string, so its
                // JSON form depends on that type.
                out.put(KEY_SNID, mSNID);
            }
            if (mGames != null && !mGames.isEmpty())
            {
                // The games are written as a single string like "[1, 2]", not as a JSON array, so
                // feeding this back into the JSON constructor does not restore mGames.
                out.put(KEY_GAMES, mGames.toString());
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage(), e);
            out = null;
        }
        return out;
    }

    @Override
    public String toString()
    {
        // This returns null, not a string, if toJSON failed.
        String out = null;
        JSONObject jObj = toJSON();
        if (jObj != null)
        {
            out = jObj.toString();
        }
        return out;
    }

}
