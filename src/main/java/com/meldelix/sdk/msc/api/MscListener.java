/*
 * Declares a single-method callback that is handed the response data, which may be null.
 */
package com.meldelix.sdk.msc.api;

/**
 * A callback that receives the data of a response; null when the request returned no data.
 */
public interface MscListener<Data> {
    void onSuccess(Data data);
}
