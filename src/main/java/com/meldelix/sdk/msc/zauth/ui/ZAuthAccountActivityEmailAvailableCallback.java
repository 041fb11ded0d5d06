/*
 * Wraps a raw ZAuthCallback, so the inverted answer reaches the caller with no type check. Errors
 * pass through unchanged.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Passes the Boolean on inverted, for example true becomes false. A null value would throw when
 * unboxed.
 */
class ZAuthAccountActivityEmailAvailableCallback implements ZAuthCallback<Boolean>
{
    final ZAuthAccountActivity activity;
    final ZAuthCallback callback;

    ZAuthAccountActivityEmailAvailableCallback(ZAuthAccountActivity activity, ZAuthCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean aBoolean)
    {
        // The value is unboxed, negated and boxed again on the calling thread.
        this.callback.onSuccess(!aBoolean);
    }

    @Override
    public void onError(ZAuthErrors error, String msg)
    {
        this.callback.onError(error,msg);
    }
}
