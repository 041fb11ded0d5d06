/*
 * String constants naming how an authentication attempt ended; the private constructor keeps the
 * class from being instantiated.
 */
package com.meldelix.sdk.msc.track;

/**
 * The statuses an authentication attempt finishes with.
 */
public final class AuthStatus {
    public static final String Success = "Success";
    public static final String Failure = "Failure";
    public static final String Cancelled = "Cancelled";

    private AuthStatus() {
    }
}
