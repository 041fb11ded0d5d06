package com.meldelix.sdk.msc.api;

import java.util.Map;

/**
 * An object that encapsulates the games xPromo object received from dapi msc.getPromo. This response
 * is deserialized from the original DAPI response.
 */
public class MscGamesXpromo
{
    // Members
    public int mVersion;
    public int mWaitTime;

    /**
     * Left null by the empty constructor; parseMscGamesXPromoResponse sets it once the games field
     * parses as an object.
     */
    public Map<String, MscGamesXpromoItem> mGames;

    /**
     * The constructor
     * @param version   version of the gamesXpromo
     * @param waitTime  wait time
     * @param games     games by key
     */
    public MscGamesXpromo(int version, int waitTime, Map<String, MscGamesXpromoItem> games)
    {
        mVersion = version;
        mWaitTime = waitTime;
        mGames = games;
    }

    /**
     * Empty constructor
     */
    public MscGamesXpromo()
    {
    }

    @Override
    public String toString()
    {
        // No separator precedes "Games:", so it runs straight on from the wait time value.
        return "Version: " + mVersion + " Wait time: " + mWaitTime + "Games: " + mGames;
    }
}
