package com.meldelix.sdk.msc.zauth;

/**
 * Used to consume the results from a method call. Results can be success or error. In the success case, an object will be returned
 * @param <T>
 */
public interface ZAuthCallback<T> {
    void onSuccess(T value);
    void onError(ZAuthErrors error, String message);
}
