/*
 * Decorates a response listener. The private constructor forces creation through wrap, and wrap
 * returns an already wrapped listener unchanged, so wrapping twice adds no second layer.
 */
package com.meldelix.sdk.msc.api;

import android.util.Log;

/**
 * Wraps a listener so that a null listener is ignored and an exception thrown by the listener is
 * logged instead of reaching the code that reports the result.
 */
public class SafeMscResponseListener<Response> implements MscResponseListener<Response> {

    private static final String TAG = "SafeMscResponseListener";

    private final MscResponseListener<Response> mListener;

    private SafeMscResponseListener(MscResponseListener<Response> listener) {
        mListener = listener;
    }

    public static <Response> MscResponseListener<Response> wrap(MscResponseListener<Response> listener) {
        if (listener instanceof SafeMscResponseListener) {
            return listener;
        }
        return new SafeMscResponseListener<Response>(listener);
    }

    @Override
    public void onSuccess(MscTaskResult<Response> result) {
        // A null listener makes both callbacks do nothing, so callers may wrap null.
        if (mListener != null) {
            try {
                mListener.onSuccess(result);
            } catch (Exception e) {
                Log.e(TAG, "Exception in onSuccess listener", e);
            }
        }
    }

    @Override
    public void onError(MscMeldelixError error) {
        if (mListener != null) {
            try {
                mListener.onError(error);
            } catch (Exception e) {
                Log.e(TAG, "Exception in onError listener", e);
            }
        }
    }
}
