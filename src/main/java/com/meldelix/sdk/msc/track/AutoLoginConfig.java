/*
 * Immutable holder for three flags that an automatic login reports about its account: whether the
 * email is custom, whether it is well formed, and whether the user name is good. The values are
 * fixed at construction and only read through getters.
 */
package com.meldelix.sdk.msc.track;

/**
 * What an automatic login found out about the account it used.
 */
public class AutoLoginConfig {
    private final boolean mEmailCustom;
    private final boolean mEmailWellFormed;
    private final boolean mUsernameGood;

    public AutoLoginConfig(boolean emailCustom, boolean emailWellFormed, boolean usernameGood) {
        mEmailCustom = emailCustom;
        mEmailWellFormed = emailWellFormed;
        mUsernameGood = usernameGood;
    }

    public boolean isEmailCustom() {
        return mEmailCustom;
    }

    public boolean isEmailWellFormed() {
        return mEmailWellFormed;
    }

    public boolean isUsernameGood() {
        return mUsernameGood;
    }
}
