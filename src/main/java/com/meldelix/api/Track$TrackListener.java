/*
 * Callback pair: onError gets a code and message, onSuccess a result.
 */
package com.meldelix.api;

public interface Track$TrackListener {

    public abstract void onError(String method, int errorCode, String errorMessage);

    public abstract void onSuccess(String method, String result);

}
