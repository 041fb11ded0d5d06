package com.meldelix.sdk.msc.api;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that encapsulates the Stats of all games for a user.  This response is deserialized from the original DAPI response.
 */
public class MscGamesStats
{
    //Constants
    private final String LOG_TAG = "MscGamesStats";

    //Members
    public String mZid;
    
    public HashMap<String, GameStat> mGameStats;
    
    /**
     * The constructor
     * @param zid The user's zid.
     * @param json A json object that represents multiple game stats for a user
     */
    public MscGamesStats(String zid, JSONObject json)
    {
        mZid = zid;

        // A null or empty object leaves mGameStats null rather than an empty map, so readers must
        // null-check it.
        int length = json == null ? 0 : json.length();

        if (length > 0)
        {
            Iterator<String> keys = json.keys();
            this.mGameStats = new HashMap<String, GameStat>();
            
            while (keys.hasNext())
            {
                try
                {
                    String key = keys.next();
                    JSONObject gameStat = json.getJSONObject(key);
                    
                    this.mGameStats.put(key, new GameStat(key, gameStat));
                }
                catch (JSONException e)
                {
                    Log.e(LOG_TAG, "JSON Error building dapi response", e);
                    // The first entry that is not a JSON object stops the whole loop, so entries
                    // after it are dropped, not skipped individually.
                    break;
                }
            }
        }
    }
    
    public JSONObject toJSON()
    {
        JSONObject toReturn = new JSONObject();
        
        try
        {
            // mGameStats is only created when the constructor got a non-empty object
            if (mGameStats != null)
            {
                // HashMap iteration order is unspecified, so the key order of the returned object
                // is not stable between runs.
                Set<String> keys = mGameStats.keySet();
                
                for (String key : keys)
                {
                    GameStat gameStat = mGameStats.get(key);
                    
                    if (gameStat != null)
                    {
                        toReturn.put(key, gameStat.toJSON());
                    }
                }
            }
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "Error constructing JSON");
            // Any put failure discards the partial result and returns null; toString maps that
            // null to an empty string.
            toReturn = null;
        }
        
        return toReturn;
    }

    @Override
    public String toString()
    {
        JSONObject obj = toJSON();

        return obj != null ? obj.toString() : "";
    }
}
