/*
 * Serializable record of an auth token and the identity it belongs to. Three constructors fill
 * different subsets of fields and leave the rest null. Only the master token and its expiry can
 * change after construction. toString prints every field except the gwf id and the valid flag.
 */
package com.meldelix.api.util;

import java.io.Serializable;

public class AuthTokenInfo implements Serializable {
    /**
     * Fixed here so serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -6659883743171049763L;

    private String mZid;
    private String mGwfId;
    private Boolean mValid;
    private Integer mExpires;
    private String mToken;
    private String mNetwork;
    private String mMasterToken;
    private Integer mMasterExpires;
    private String mUserId;
    private String mAppId;


    /**
     * Master-token form: sets the zid, user id, validity, master token with its expiry, and token
     * with its expiry; gwf id, network and app id stay null.
     */
    public AuthTokenInfo(String zid, String userId, Boolean valid, String masterToken, Integer masterExpires, String token, Integer expires) {
        this.mZid = zid;
        this.mUserId = userId;
        this.mValid = valid;
        this.mMasterToken = masterToken;
        this.mMasterExpires = masterExpires;
        this.mToken = token;
        this.mExpires = expires;
    }

    /**
     * Short form with no user or master data, so user id, app id, network and both master fields
     * stay null.
     */
    public AuthTokenInfo(String zid, String gwfId, Boolean valid, Integer expires, String token) {
        this.mZid = zid;
        this.mGwfId = gwfId;
        this.mValid = valid;
        this.mExpires = expires;
        this.mToken = token;
    }

    /**
     * Full form for a token tied to an app and a network; the master token and master expiry stay
     * null until their setters are called.
     */
    public AuthTokenInfo(String zid, String userid, String gwfId, String appId, String network,Boolean valid, Integer expires, String token) {
        this.mValid = valid;
        this.mExpires = expires;
	this.mAppId = appId;
        this.mUserId = userid;
        this.mZid = zid;
        this.mGwfId = gwfId;
        this.mNetwork = network;
        this.mToken = token;
    }

    public String getZid() {
        return mZid;
    }

    public String getGwfId() {
        return mGwfId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getNetwork() {
        return mNetwork;
    }

    public String getToken() {
        return mToken;
    }

    public Integer getExpires() {
        return mExpires;
    }

    public Boolean isValid() {
        return mValid;
    }

    public String getMasterToken() {
        return mMasterToken;
    }

    public void setMasterToken(String masterToken) {
        this.mMasterToken = masterToken;
    }

    public Integer getMasterExpires() {
        return mMasterExpires;
    }

    public void setMasterExpires(Integer masterExpires) {
        this.mMasterExpires = masterExpires;
    }

    public String toString() {
        return "zid:" + mZid + ", appId:" + mAppId+", userId:"+mUserId+", masterToken:"+mMasterToken + 
	", masterExpires:"+mMasterExpires+", token:"+mToken 
	+ ", expires:"+mExpires+ ", network:"+mNetwork;
    }

}
