/*
 * Causes an ad selection request failed, from being offline or HTTP errors to auth problems and
 * missing or invalid data; causeString holds each text form.
 */
package com.meldelix.sdk.zap.model;

public enum AdEvent$FailedSelectAdsCause
{
    Offline("OFFLINE"),
    Http("HTTP"),
    AuthException("AUTH_EXCEPTION"), 
    AuthExpired("AUTH_EXPIRED"),
    NoData("NO_DATA"),
    InvalidData("INVLAID_DATA");

    public final String causeString;

    private AdEvent$FailedSelectAdsCause(final String cause)
    {
        causeString = cause;
    }
}
