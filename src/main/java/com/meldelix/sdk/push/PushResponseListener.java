/*
 * Callback for a push server call; the result is typed Object, so its concrete type depends on the
 * call.
 */
package com.meldelix.sdk.push;

/**
 * Receives the answer of a push server call: the parsed result, or the error message.
 */
public interface PushResponseListener {
    public void onSuccess(Object object);

    public void onError(String error);
}
