/*
 * Holds one game's statistics, read from a JSON object that has a timestamp string and a nested
 * stats object of five integer counters. toJSON writes the same nested layout back out, and
 * toString renders that JSON as text.
 */
package com.meldelix.sdk.msc.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GameStat {
	private static final String LOG_TAG = "GameStat";

	private static final String KEY_LAST_TS = "last_ts";
	private static final String KEY_STATS = "stats";
	private static final String KEY_LOSSES = "losses";
	private static final String KEY_NUMGAMES = "numGames";
	private static final String KEY_DRAWS = "draws";
	private static final String KEY_NUMDAYS = "numDays";
	private static final String KEY_WINS = "wins";

	public String mGameID;
	public String mLastTS;
	public int mLosses;
	public int mNumGames;
	public int mDraws;
	public int mNumDays;
	public int mWins;

	public GameStat(String gameId, JSONObject gameStatsJSON) {
		mGameID = gameId;
		// If a key is missing or cannot be converted, parsing stops at that key. Fields set before
		// it keep their values, the rest stay null or zero, and the only record of the failure is
		// the log entry.
		try {
			mLastTS = gameStatsJSON.getString(KEY_LAST_TS);
			JSONObject stats = gameStatsJSON.getJSONObject(KEY_STATS);

			mLosses = stats.getInt(KEY_LOSSES);
			mNumGames = stats.getInt(KEY_NUMGAMES);
			mDraws = stats.getInt(KEY_DRAWS);
			mNumDays = stats.getInt(KEY_NUMDAYS);
			mWins = stats.getInt(KEY_WINS);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Missing Game element from DAPI JSON response");
		}
	}

	/**
	 * Builds the same layout that the constructor reads, with last_ts at the top level and the
	 * counters under stats. Returns null if any put fails.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
    	JSONObject stats = new JSONObject();
    	try {
			json.put(KEY_LAST_TS, mLastTS);

    		stats.put(KEY_NUMGAMES, mNumGames);
    		stats.put(KEY_LOSSES, mLosses);
    		stats.put(KEY_DRAWS, mDraws);
    		stats.put(KEY_NUMDAYS, mNumDays);
    		stats.put(KEY_WINS, mWins);

    		json.put(KEY_STATS, stats);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Error constructing JSON");
			json = null;
		}
    	return json;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}
}
