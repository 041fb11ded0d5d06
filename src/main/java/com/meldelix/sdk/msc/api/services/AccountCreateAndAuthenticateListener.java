/*
 * Turns the raw JSON callback of createAndAuthenticate into calls on the caller's AuthTokenInfo
 * listener, so the caller receives either the token info read from "data" or a single error.
 */
package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import org.json.JSONObject;

/**
 * Passes the createAndAuthenticate parse result on, and reports a parse error through onError
 * instead of onSuccess.
 */
final class AccountCreateAndAuthenticateListener implements MscResponseListener<JSONObject> {

    AccountCreateAndAuthenticateListener(MscResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(MscTaskResult<JSONObject> res) {
        MscTaskResult parsedResult = Account.parseCreateAndAuthenticate(res);
        if(parsedResult.getError() == null)
        {
            // On success the listener gets the parser's own result object, whose error is null.
            listener.onSuccess(parsedResult);
        }
        else
        {
            listener.onError(parsedResult.getError());
        }

    }

    @Override
    public void onError(MscMeldelixError error) {
        // Errors from the call itself pass through untouched.
        listener.onError(error);
    }

    final MscResponseListener listener;
}
