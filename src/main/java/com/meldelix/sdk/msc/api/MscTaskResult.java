/*
 * Pairs a request's result value with an optional error. Both fields can be set, so one result
 * object can be filled in steps, as MsdkNetworkCall does.
 */
package com.meldelix.sdk.msc.api;

/**
 * The outcome of a Meldelix Msc service request: the result value, or the error that stopped it.
 */
public class MscTaskResult<Result> {

    private Result mResult;
    private MscMeldelixError mError;

    public MscTaskResult(Result result, MscMeldelixError error) {
        mResult = result;
        mError = error;
    }

    public Result getResult() {
        return mResult;
    }

    public void setResult(Result result) {
        mResult = result;
    }

    public MscMeldelixError getError() {
        return mError;
    }

    public void setError(MscMeldelixError error) {
        mError = error;
    }

    /**
     * True when the request ended without an error.
     */
    public boolean isSuccess() {
        // Only the error decides success: a null result with no error, such as a call that
        // returned no data, still counts as success.
        return mError == null;
    }

    @Override
    public String toString() {
        return "MscTaskResult{result=" + mResult + ", error=" + mError + "}";
    }
}
