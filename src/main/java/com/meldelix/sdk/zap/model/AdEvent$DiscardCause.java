/*
 * Discard reasons; causeString is the text discardedAd writes under the cause key.
 */
package com.meldelix.sdk.zap.model;

public enum AdEvent$DiscardCause
{
    Destroyed("DESTROYED"), 
    PrecacheExpired("PRECACHE_EXPIRED");

    public final String causeString;

    private AdEvent$DiscardCause(final String cause)
    {
        causeString = cause;
    }
}
