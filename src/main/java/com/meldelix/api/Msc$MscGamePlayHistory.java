/*
 * Holds per-game win, loss and draw counts, built from a JSON object by fromJSON and printed by
 * toString.
 */
package com.meldelix.api;

import org.json.JSONObject;

/**
 * MscGamePlayHistory holds the game play history information.
 * 
 */
public class Msc$MscGamePlayHistory {

    public String mGameId;
    public int mLosses;
    public int mDraws;
    public int mDays;
    public int mWins;
    public int mTotal;

    /**
     * Arguments come in total, losses, draws, days, wins order, which differs from the field
     * declaration order.
     */
    public Msc$MscGamePlayHistory(String gameid, int total, int losses, int draws, int days, int wins) {
        this.mGameId = gameid;
        this.mTotal = total;
        this.mLosses = losses;
        this.mDraws = draws;
        this.mDays = days;
        this.mWins = wins;
    }

    /**
     * Each count defaults to 0 when its key is missing or cannot be read as a number, so
     * {"wins":3} gives total 0 and wins 3.
     */
    public static Msc$MscGamePlayHistory fromJSON(String gameId, JSONObject gamePlayHistory) {
        return new Msc$MscGamePlayHistory(gameId,
                gamePlayHistory.optInt("total", 0),
                gamePlayHistory.optInt("losses", 0),
                gamePlayHistory.optInt("draws", 0),
                gamePlayHistory.optInt("days", 0),
                gamePlayHistory.optInt("wins", 0));
    }

    @Override
    public String toString() {
        // Example output: {mGameId=g1,mTotal=5,mLosses=2,mDraws=0,mDays=3,mWins=3}.
        StringBuilder sb = new StringBuilder();
        sb.append('{');

        sb.append("mGameId=").append(mGameId).append(',');
        sb.append("mTotal=").append(mTotal).append(',');
        sb.append("mLosses=").append(mLosses).append(',');
        sb.append("mDraws=").append(mDraws).append(',');
        sb.append("mDays=").append(mDays).append(',');
        sb.append("mWins=").append(mWins);

        sb.append('}');
        return sb.toString();
    }
}
