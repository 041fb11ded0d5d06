/*
 * Holds a fixed pair of strings, zid and snid, as filled in by the identity parsers, and prints
 * them as zid=<zid>,snid=<snid>.
 */
package com.meldelix.sdk.msc.api.services;

/**
 * This class represents a user's snuid and its ZID.
 */
public class Identity {

    private final String mZid;
    private final String mSnid;
    
    public Identity(String zid, String snid) {
        this.mZid = zid;
        this.mSnid = snid;
    }
    
    public String getZid() {
        return this.mZid;
    }
    
    public String getSnid() {
        return this.mSnid;
    }
    
    /**
     * Null fields print as "null", for example zid=a,snid=null.
     */
    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        out.append("zid=").append(this.mZid).append(',');
        out.append("snid=").append(this.mSnid);
        return out.toString();
    }
}
