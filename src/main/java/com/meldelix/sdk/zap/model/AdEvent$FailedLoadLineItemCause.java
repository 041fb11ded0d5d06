/*
 * Causes a line item failed to load; each constant carries its upper-case text form in
 * causeString, in the same style as the other cause enums whose text goes under the cause key.
 */
package com.meldelix.sdk.zap.model;

public enum AdEvent$FailedLoadLineItemCause
{
    AdAbandoned("AD_ABANDONED"),
    LoadContentTimeout("LOAD_CONTENT_TIMEOUT"),
    InvalidLineItem("INVALID_LINE_ITEM"),
    ContentUnsupported("CONTENT_UNSUPPORTED"),
    InvalidContent("INVALID_CONTENT"), 
    ProviderFailed("PROVIDER_FAILED"),
    LoadContentFailed("LOAD_CONTENT_FAILED");

    public final String causeString;

    private AdEvent$FailedLoadLineItemCause(final String cause)
    {
        causeString = cause;
    }
}
