/*
 * Causes for a failed ad event; failedAd writes the chosen constant's causeString under the cause
 * key.
 */
package com.meldelix.sdk.zap.model;

public enum AdEvent$FailedAdCause
{
    AdAbandoned("AD_ABANDONED"),
    NoAd("NO_AD"),
    Unfulfilled("UNFULFILLED"),
    LoadFailed("LOAD_FAILED"), 
    DisplayFailed("DISPLAY_FAILED");

    public final String causeString;

    private AdEvent$FailedAdCause(final String cause)
    {
        causeString = cause;
    }
}
