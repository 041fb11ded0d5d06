/*
 * Sits between a Boolean request and a raw listener supplied by the caller; neither method reads
 * the activity reference.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.Log;

/**
 * Passes results through to the listener and logs errors.
 */
class ZAuthAccountActivityForgotPasswordListener implements MscResponseListener<Boolean>
{
    final ZAuthAccountActivity activity;
    /**
     * Untyped, so the Boolean result reaches it without a type check.
     */
    final MscResponseListener callback;

    ZAuthAccountActivityForgotPasswordListener(ZAuthAccountActivity activity, MscResponseListener listener)
    {
        this.activity = activity;
        this.callback = listener;
    }

    @Override
    public void onSuccess(MscTaskResult<Boolean> result)
    {
        // A null result never reaches the listener.
        if (result != null)
        {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(MscMeldelixError error)
    {
        // The log runs before forwarding, so the error is recorded even if the listener throws.
        Log.e("ZAuthAccountActivity", "Error: " + error.getMessage());

        callback.onError(error);
    }
}
