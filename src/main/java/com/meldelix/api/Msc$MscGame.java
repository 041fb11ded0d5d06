/*
 * Holds one game's catalogue entry, read once in the constructor from a JSON object whose short
 * keys map onto the public fields below; the game id is passed in separately as a string.
 */
package com.meldelix.api;

import org.json.JSONObject;

public class Msc$MscGame
{
    private static final String KEY_CLIENTID = "ci";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESC = "desc";
    private static final String KEY_SHORTDESC = "sdesc";
    private static final String KEY_ANDROIDVERSION = "iosv";
    private static final String KEY_STOREURL = "isurl";
    private static final String KEY_PLAYURL = "purl";
    private static final String KEY_STATUS = "sts";
    private static final String KEY_MDT = "mdt";
    private static final String KEY_LOCALE = "lo";
    private static final String KEY_ICONURL = "iconurl";
    private static final String KEY_SHORTNAME = "sname";
    private static final String KEY_LONGDESC = "longdesc";
    private static final String KEY_RATING = "rat";

    public Integer gameID;
    public String clientID;
    public String name;
    public String desc;
    public String short_desc;
    public String android_version;
    public String store_url;
    public String play_url;
    public String status;
    public String mdt;
    public String locale;
    public String icon_url;
    public String short_name;
    public String long_desc;
    /**
     * Null when the reply has no rating; a non-numeric rating such as "n/a" makes Float.valueOf
     * throw NumberFormatException.
     */
    public Float rating;

    final Msc msc;

    public Msc$MscGame(final Msc msc, final String gID, final JSONObject ob)
    {
        this.msc = msc;
        // gID must be a decimal integer string: null or text such as "abc" makes Integer.valueOf
        // throw NumberFormatException, so no game is built.
        this.gameID = Integer.valueOf(gID);
        // optString without a default yields an empty string for a missing key, so every string
        // field below is non-null.
        this.clientID = ob.optString(KEY_CLIENTID);
        this.name = ob.optString(KEY_NAME);
        this.desc = ob.optString(KEY_DESC);
        this.short_desc = ob.optString(KEY_SHORTDESC);
        this.android_version = ob.optString(KEY_ANDROIDVERSION);
        this.store_url = ob.optString(KEY_STOREURL);
        this.play_url = ob.optString(KEY_PLAYURL);
        this.status = ob.optString(KEY_STATUS);
        this.mdt = ob.optString(KEY_MDT);
        this.locale = ob.optString(KEY_LOCALE);
        this.icon_url = ob.optString(KEY_ICONURL);
        this.short_name = ob.optString(KEY_SHORTNAME);
        this.long_desc = ob.optString(KEY_LONGDESC);
        // A missing or empty rating leaves the field null; a value such as "4.5" parses to 4.5f.
        this.rating = ob.optString(KEY_RATING).length() > 0 ? Float.valueOf(ob.optString(KEY_RATING)) : null;
    }
}
