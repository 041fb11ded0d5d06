/*
 * Wraps the response code and message of a billing operation; isSuccess compares only against
 * BILLING_RESPONSE_RESULT_OK, so every other code, IABHELPER_* values included, counts as a
 * failure.
 */
package com.meldelix.sdk.economy.stores.google;

/**
 * The outcome of a billing operation: a response code (IabHelper's BILLING_RESPONSE_RESULT_* or
 * IABHELPER_* values) and a message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Message first, then code, so a message "Refunded" with code 3 gives "IabResult: Refunded
        // (response 3)".
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
