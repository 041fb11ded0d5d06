/*
 * Pairs a zid with a social network user id; toString prints them as {mZid=z,mSnuid=s}, with
 * "null" for an absent value.
 */
package com.meldelix.api;

public class Msc$MscSNMapping {
    public String mZid;
    public String mSnuid;

    public Msc$MscSNMapping(String zid, String snuid) {
        this.mZid = zid;
        this.mSnuid = snuid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');

        sb.append("mZid=").append(mZid).append(',');
        sb.append("mSnuid=").append(mSnuid);

        sb.append('}');
        return sb.toString();
    }
}
