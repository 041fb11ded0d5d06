package com.meldelix.api;

/**
 * MscUserPlayHistory holds a user's play history for one game.
 *
 */
public class Msc$MscUserPlayHistory {
    /**
     * All counters are kept as strings, unlike the int counters in the game play history class.
     */
    public String mZid;
    public String mGameId;
    public String mTotal;
    public String mLosses;
    public String mDraws;
    public String mDays;
    public String mWins;
    public String mPlayCountUserTotal;
}
