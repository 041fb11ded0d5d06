/*
 * Groups one user's per-game statistics: the constructor treats each key of the given JSON object
 * as a game id and builds a GameStat from its object value, and toJSON rebuilds an object keyed
 * the same way.
 */
package com.meldelix.api;

import com.meldelix.core.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Msc$MscGamesStats {
    final Msc msc;

    public String mZid;
    public HashMap<String, Msc$MscGamesStats$GameStat> mGameStats;

    public Msc$MscGamesStats(final Msc msc, final String zid, final JSONObject object) {
        this.msc = msc;
        this.mZid = zid;

        Iterator<?> keys = object.keys();

        this.mGameStats = new HashMap<String, Msc$MscGamesStats$GameStat>();
        if (object.length() > 0) {
            while (keys.hasNext()) {
                try {
                    String key = (String)keys.next();
                    JSONObject innerObject = object.getJSONObject(key);

                    this.mGameStats.put(key, new Msc$MscGamesStats$GameStat(this, key, innerObject));

                } catch (Exception e) {
                    // Stops at the first key whose value is not an object, keeping the entries
                    // already added, so the key iteration order decides which games are kept.
                    Log.e(Msc.TAG, "Error building dapi response", e);
                    return;
                }

            }
        }
    }

    public JSONObject toJSON() {
        JSONObject mainObject = new JSONObject();
        try {
            Set<String> keys = this.mGameStats.keySet();
            for (String name : keys) {
                // mZid is not written out; only the game entries are.
                mainObject.put(name, this.mGameStats.get(name).toJSON());
            }
        } catch (JSONException e) {
            Log.e(Msc.TAG, "Error constructing JSON");
            mainObject = null;
        }
        return mainObject;
    }

    public String toString() {
        return toJSON().toString();
    }
}
