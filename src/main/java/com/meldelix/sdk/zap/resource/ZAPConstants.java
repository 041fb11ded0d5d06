package com.meldelix.sdk.zap.resource;

/**
 * Environment specific constants.
 */
public class ZAPConstants {
    // The client version used for this particular SDK.
    public static final String ClientVersion = "4.1.0";
}
