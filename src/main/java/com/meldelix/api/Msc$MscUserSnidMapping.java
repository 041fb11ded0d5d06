package com.meldelix.api;

/**
 * MscUserSnidMapping holds a mapping of a user to another social network id.
 */
public class Msc$MscUserSnidMapping {
    /**
     * One mapping from a user's zid to an id on another network.
     */
    public String mZid;
    public String mMappedZid;
    public String mMappedSnid;
    public String mMappedSnuid;
}
