package com.meldelix.api;

/**
 * MscUserPlayTime holds the last play time of a user for one game.
 */
public class Msc$MscUserPlayTime {
    /**
     * Last play time for one game; the value is boxed, so it may be null.
     */
    public String mZid;
    public String mGameId;
    public Long mLastPlayTime;
}
