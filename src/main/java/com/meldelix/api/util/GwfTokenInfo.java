/*
 * Serializable holder for a named gwf token together with the gwf id, email and username it
 * belongs to. The constructor routes every value through its setter, so each field can also be
 * replaced later. No value is checked, so nulls are kept as given.
 */
package com.meldelix.api.util;

import java.io.Serializable;

public class GwfTokenInfo implements Serializable {
    /**
     * Keeps serialized instances compatible while the fields stay unchanged.
     */
    private static final long serialVersionUID = 3523624132276382101L;
    private String mGwfToken;
    private String mGwfTokenName;
    private String mGwfId;
    private String mGwfEmail;
    private String mGwfUsername;

    /**
     * Argument order differs from field order: here the token and its name come last.
     */
    public GwfTokenInfo(String gwfId, String gwfEmail, String gwfUsername, String gwfToken, String gwfTokenName) {
        super();
        this.setGwfId(gwfId);
        this.setGwfEmail(gwfEmail);
        this.setGwfUsername(gwfUsername);
        this.setGwfToken(gwfToken);
        this.setGwfTokenName(gwfTokenName);
    }

    public String getGwfId() {
        return mGwfId;
    }

    public void setGwfId(String gwfId) {
        this.mGwfId = gwfId;
    }

    public String getGwfEmail() {
        return mGwfEmail;
    }

    public void setGwfEmail(String gwfEmail) {
        this.mGwfEmail = gwfEmail;
    }

    public String getGwfUsername() {
        return mGwfUsername;
    }

    public void setGwfUsername(String gwfUsername) {
        this.mGwfUsername = gwfUsername;
    }

    public String getGwfToken() {
        return mGwfToken;
    }

    public void setGwfToken(String gwfToken) {
        this.mGwfToken = gwfToken;
    }

    public String getGwfTokenName() {
        return mGwfTokenName;
    }

    public void setGwfTokenName(String gwfTokenName) {
        this.mGwfTokenName = gwfTokenName;
    }
}
