/*
 * Describes one suggested friend, built by fromJSON from a JSON object. fromJSON walks the
 * "mapping" object into SNMapping entries and the "playHistory" object's "gamePlayHistory" entries
 * into GamePlayHistory objects, reads the play count, name and ids, and passes everything to the
 * constructor; toString prints all fields.
 */
package com.meldelix.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * MscSuggestedFriend holds the suggested friend information.
 *
 */
public class Msc$MscSuggestedFriend {
    public String mUserId;
    public String mSnid;
    public String mZid;
    public String mUserName;
    /**
     * Filled from the reply's "games" array by fromJSON.
     */
    public List<String> mGames;
    /**
     * Keyed by the key used in the reply's "mapping" object; each value carries that entry's zid
     * and snuid.
     */
    public Map<String, Msc$MscSNMapping> mMapping;
    public int mPlayCount;
    /**
     * Keyed by game id, the same key used inside "gamePlayHistory".
     */
    public Map<String, Msc$MscGamePlayHistory> mGamePlayHistory;

    public Msc$MscSuggestedFriend(String userId,
                                  String snid,
                                  String zid,
                                  String userName,
                                  List<String> gameId,
                                  Map<String, Msc$MscSNMapping> mapping,
                                  int playCount,
                                  Map<String, Msc$MscGamePlayHistory> gameHistory) {
        this.mUserId = userId;
        this.mSnid = snid;
        this.mZid = zid;
        this.mUserName = userName;
        this.mGames = gameId;
        this.mMapping = mapping;
        this.mPlayCount = playCount;
        this.mGamePlayHistory = gameHistory;
    }

    /**
     * This method constructs an MscSuggestedFriend object from JSON.
     *
     * @param userId the id of the suggested friend in DAPI's response.
     * @param suggestedFriend represents the JSON response from DAPI for the suggested friend,
     *            including its mapping and play history information.
     */
    public static Msc$MscSuggestedFriend fromJSON(String userId, JSONObject suggestedFriend) {
        Map<String, Msc$MscSNMapping> mapping = null;
        Map<String, Msc$MscGamePlayHistory> playHistory = null;

        // populate mapping
        JSONObject jsonMapping = suggestedFriend.optJSONObject("mapping");
        mapping = new HashMap<String, Msc$MscSNMapping>();
        // Each mapping entry is read as an object; a missing "zid" or "snuid" inside it becomes
        // null, not an empty string, because of the null default.
        Iterator<?> keys = jsonMapping.keys();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            JSONObject mappingDatum = jsonMapping.optJSONObject(key);
            mapping.put(key, new Msc$MscSNMapping(mappingDatum.optString("zid", null), mappingDatum.optString("snuid",
                    null)));
        }

        // populate Play History
        playHistory = new HashMap<String, Msc$MscGamePlayHistory>();
        JSONObject jsonPlayHistory = suggestedFriend.optJSONObject("playHistory");
        JSONObject gamePlayHistory = jsonPlayHistory.optJSONObject("gamePlayHistory");
        keys = gamePlayHistory.keys();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            JSONObject gameHistory = gamePlayHistory.optJSONObject(key);
            // The game id is both the map key and the id stored in the history, so
            // {"g1":{"wins":2}} yields key g1 mapping to a history with mGameId g1 and wins 2.
            playHistory.put(key, Msc$MscGamePlayHistory.fromJSON(key, gameHistory));
        }

        // playCount sits beside gamePlayHistory inside "playHistory", not at the top level, and
        // defaults to 0.
        int playCount = jsonPlayHistory.optInt("playCount", 0);
        String userName = suggestedFriend.optString("username", null);
        // These top-level fields are optional: each falls back to null when absent.
        String snid = suggestedFriend.optString("snId", null);
        String zid = suggestedFriend.optString("zid", null);
        List<String> gameID = Msc.toList(suggestedFriend.optJSONArray("games"));

        return new Msc$MscSuggestedFriend(userId, snid, zid, userName, gameID, mapping, playCount, playHistory);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');

        sb.append("mUserId=").append(mUserId).append(',');
        sb.append("mZid=").append(mZid).append(',');
        sb.append("mSnid=").append(mSnid).append(',');
        sb.append("mUserName=").append(mUserName).append(',');
        sb.append("mGames=").append(mGames).append(',');
        sb.append("mMapping=").append(mMapping).append(',');
        sb.append("mPlayCount=").append(mPlayCount).append(',');
        sb.append("mGamePlayHistory=").append(mGamePlayHistory);

        sb.append('}');
        return sb.toString();
    }
}
