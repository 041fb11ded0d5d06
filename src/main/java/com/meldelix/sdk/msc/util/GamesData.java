/*
 * Plain holder for one game's name, icon URL and store URL, set and read through getters and
 * setters with no checks. Every field stays null until it is set.
 */
package com.meldelix.sdk.msc.util;

/**
 * The name, icon and store link of one game.
 */
public class GamesData {
    private String mGameName;
    private String mGameIconUrl;
    private String mMarketUrl;

    public String getGameName() {
        return mGameName;
    }

    public void setGameName(String gameName) {
        mGameName = gameName;
    }

    public String getGameIconUrl() {
        return mGameIconUrl;
    }

    public void setGameIconUrl(String gameIconUrl) {
        mGameIconUrl = gameIconUrl;
    }

    public String getMarketUrl() {
        return mMarketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        mMarketUrl = marketUrl;
    }
}
