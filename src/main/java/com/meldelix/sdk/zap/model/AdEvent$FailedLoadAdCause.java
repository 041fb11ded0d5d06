/*
 * Causes for a failed ad load; failedLoadAd writes the causeString under the cause key and throws
 * if the cause passed is null.
 */
package com.meldelix.sdk.zap.model;

public enum AdEvent$FailedLoadAdCause
{
    AdAbandoned("AD_ABANDONED"),
    NoSelectAdsResult("NO_SELECT_ADS_RESULT"),
    InvalidSelectAdsResult("INVALID_SELECT_ADS_RESULT"), 
    Unfulfilled("UNFULFILLED"),
    LoadLineItemFailed("LOAD_LINE_ITEM_FAILED");

    public final String causeString;

    private AdEvent$FailedLoadAdCause(final String cause)
    {
        causeString = cause;
    }
}
