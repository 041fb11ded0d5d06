/*
 * Turns the sign-in client's success and error callbacks into a single onFinish call that carries
 * one AuthStatus string. Neither path runs an automatic login, so both report no auto-login
 * failure and a null config. onStart is left for subclasses and is not called here.
 */
package com.meldelix.sdk.msc.track;

import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

import java.util.HashMap;

/**
 * A sign-in listener that reports each finished authentication as a status.
 */
public abstract class AuthStatusListener implements ZAuthClientCallback {

    public abstract void onStart();

    /**
     * @param status one of the {@link AuthStatus} values
     * @param autoLoginFailure whether an automatic login was tried and failed
     * @param config what the automatic login found, or null when none ran
     */
    public abstract void onFinish(String status, boolean autoLoginFailure, AutoLoginConfig config);

    @Override
    public void onSuccess(ZAuthConstants.ZAuthClientContext context, HashMap<String, String> response) {
        onFinish(AuthStatus.Success, false, null);
    }

    @Override
    public void onError(ZAuthConstants.ZAuthClientContext context, ZAuthConstants.ZAuthClientResponseCode code, String message) {
        // Only ERROR_USER_ABORTED maps to Cancelled; every other response code becomes Failure.
        onFinish(code == ZAuthConstants.ZAuthClientResponseCode.ERROR_USER_ABORTED ? AuthStatus.Cancelled : AuthStatus.Failure,
            false, null);
    }
}
