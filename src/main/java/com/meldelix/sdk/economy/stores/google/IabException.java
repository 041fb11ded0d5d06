/*
 * Checked exception carrying an IabResult; its message is the result's message, and the int
 * constructor builds the result first.
 */
package com.meldelix.sdk.economy.stores.google;

/**
 * Thrown by the synchronous billing calls; carries the failed result.
 */
public class IabException extends Exception {

    private final IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabResult getResult() {
        return mResult;
    }
}
