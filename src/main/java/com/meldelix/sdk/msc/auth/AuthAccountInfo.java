package com.meldelix.sdk.msc.auth;

import org.json.JSONObject;

/**
 * A Meldelix WFN account as the account service describes it.
 */
public class AuthAccountInfo {

    private final String mZid;
    private final String mUsername;
    private final String mEmailAddress;
    private final boolean mVerified;

    public AuthAccountInfo(String zid, String username, String emailAddress, boolean verified) {
        mZid = zid;
        mUsername = username;
        mEmailAddress = emailAddress;
        mVerified = verified;
    }

    /**
     * Reads {"zid", "username", "email", "verified"}.
     */
    public static AuthAccountInfo fromJSON(JSONObject json) {
        return new AuthAccountInfo(json.optString("zid"), json.optString("username"),
            json.optString("email"), json.optBoolean("verified"));
    }

    public String getZid() {
        return mZid;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public boolean isVerified() {
        return mVerified;
    }
}
