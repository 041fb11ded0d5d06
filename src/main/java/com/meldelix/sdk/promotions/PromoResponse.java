/*
 * Callback pair for a PromoRequest; both methods get the request type, so one handler can serve
 * several kinds of request.
 */
package com.meldelix.sdk.promotions;

import com.meldelix.sdk.promotions.PromoRequest.PromoRequestType;

import org.json.JSONObject;

/**
 * Receives the answer of a PromoRequest on the main thread.
 */
public interface PromoResponse {
    public void onSuccess(JSONObject response, PromoRequestType requestType);

    /**
     * errorCode is an HTTP status, or 600 when the request threw.
     */
    public void onFailure(int errorCode, String errorMessage, PromoRequestType requestType);
}
