/*
 * Holds one game's statistics read from an object shaped {"last_ts": ..., "stats": {numGames,
 * losses, draws, numDays, wins}}; toJSON writes the same shape back, and the game id is kept only
 * in mGameID, not in that JSON.
 */
package com.meldelix.api;

import com.meldelix.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Msc$MscGamesStats$GameStat {

    private static final String KEY_NUMGAMES = "numGames";
    private static final String KEY_LOSSES = "losses";
    private static final String KEY_DRAWS = "draws";
    private static final String KEY_NUMDAYS = "numDays";
    private static final String KEY_WINS = "wins";
    private static final String KEY_LAST_TS = "last_ts";
    private static final String KEY_STATS = "stats";

    public String mGameID;

    public int mNumGames;
    public int mLosses;
    public int mDraws;
    public int mNumDays;
    public int mWins;
    public String mLastTS;

    final Msc$MscGamesStats stats;

    public Msc$MscGamesStats$GameStat(final Msc$MscGamesStats stats, final String name, final JSONObject object) {
        this.stats = stats;
        this.mGameID = name;

        try {
            // Reads run in this order and stop at the first missing or unreadable key, so fields
            // read before it keep their values and the rest stay 0 or null; the error is only
            // logged.
            this.mLastTS = object.getString(KEY_LAST_TS);

            JSONObject inner = object.getJSONObject(KEY_STATS);

            this.mLosses = inner.getInt(KEY_LOSSES);
            this.mNumGames = inner.getInt(KEY_NUMGAMES);
            this.mDraws = inner.getInt(KEY_DRAWS);
            this.mNumDays = inner.getInt(KEY_NUMDAYS);
            this.mWins = inner.getInt(KEY_WINS);
        } catch (JSONException e) {
            Log.e(Msc.TAG, "Missing Game element from DAPI JSON response");
        }

    }

    public JSONObject toJSON() {
        JSONObject mainObject = new JSONObject();

        try {

            mainObject.put(KEY_LAST_TS, this.mLastTS);

            JSONObject statsObject = new JSONObject();

            statsObject.put(KEY_NUMGAMES, this.mNumGames);
            statsObject.put(KEY_LOSSES, this.mLosses);
            statsObject.put(KEY_DRAWS, this.mDraws);
            statsObject.put(KEY_NUMDAYS, this.mNumDays);
            statsObject.put(KEY_WINS, this.mWins);

            mainObject.put(KEY_STATS, statsObject);
        } catch (JSONException e) {
            Log.e(Msc.TAG, "Error constructing JSON");
            // Callers receive null, not a partial object, when any put fails.
            mainObject = null;
        }
        return mainObject;
    }

    public String toString() {
        // Delegates to toJSON, so the text is the JSON shape above without the game id.
        return toJSON().toString();
    }
}
