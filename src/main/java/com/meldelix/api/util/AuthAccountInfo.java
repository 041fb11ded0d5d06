/*
 * Holds the account details for one zid. The zid, gwf id and verified flag are fixed at
 * construction, while the username, primary email and list of other emails can be changed through
 * setters. The one-argument constructor leaves every other field null and sets verified to false.
 */
package com.meldelix.api.util;

import java.util.ArrayList;
import java.util.List;

public class AuthAccountInfo {
    private final String mZid;
    private final Boolean mVerified;
    private final String mGwfId;
    private String mUsername;
    private String mEmailAddress;
    /**
     * Stays null until setOtherEmailAddresses is called, because no constructor sets it; the
     * getter returns the stored list itself.
     */
    private ArrayList<String> mOtherEmailAddresses;

    public AuthAccountInfo(String zid) {
        this(zid, null, null, false, null);
    }

    public AuthAccountInfo(String zid, String username, String gwfId, Boolean verified, String emailAddress) {
        super();
        this.mZid = zid;
        this.mUsername = username;
        this.mGwfId = gwfId;
        this.mVerified = verified;
        this.mEmailAddress = emailAddress;
    }

    public String getZid() {
        return mZid;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getGwfId() {
        return mGwfId;
    }

    public Boolean isVerified() {
        return mVerified;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }

    public List<String> getOtherEmailAddresses() {
        return mOtherEmailAddresses;
    }

    public void setOtherEmailAddresses(ArrayList<String> otherEmailAddresses) {
        this.mOtherEmailAddresses = otherEmailAddresses;
    }

    /**
     * Leaves out the gwf id and all email fields.
     */
    public String toString() {
        return "zid: " + mZid + ", username: "+ mUsername +", verified: " + mVerified.toString();
    }
}
