/*
 * Plain holder for a player's results in one game, keyed by game id. Wins, losses, draws and
 * last-played time are kept as strings exactly as set, with no parsing or validation, and all
 * start as null.
 */
package com.meldelix.sdk.msc.util;

/**
 * A player's record in one game.
 */
public class MSCGameRecords {
    private String mGameId;
    /**
     * Kept as text, so callers must parse it before doing arithmetic.
     */
    private String mWins;
    private String mLosses;
    private String mDraws;
    private String mLastPlayed;

    public String getGameId() {
        return mGameId;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    public String getWins() {
        return mWins;
    }

    public void setWins(String wins) {
        mWins = wins;
    }

    public String getLosses() {
        return mLosses;
    }

    public void setLosses(String losses) {
        mLosses = losses;
    }

    public String getDraws() {
        return mDraws;
    }

    public void setDraws(String draws) {
        mDraws = draws;
    }

    public String getLastPlayed() {
        return mLastPlayed;
    }

    public void setLastPlayed(String lastPlayed) {
        mLastPlayed = lastPlayed;
    }
}
