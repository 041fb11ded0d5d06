/*
 * Holds shared constants for the ads SDK: the database file name and schema versions, the MRAID
 * version string, and tracking timeouts in seconds. It also keeps one mutable static version
 * string with a getter and setter.
 */
package com.meldelix.sdk.mobileads.util;

public class ZMobileAdsConstants {
    public static final String MAD_DATABASE_NAME = "mobileads.sqlite";
    /**
     * Points at the newest listed version, 114; raising the schema means adding a constant and
     * pointing this at it.
     */
    public static final int MAD_DATABASE_VERSION = ZMobileAdsConstants.DATABASE_VERSION_114;
    public static final int DATABASE_VERSION_114 = 114;
    public static final int DATABASE_VERSION_113 = 113;
    public static final int DATABASE_VERSION_112 = 112;
    public static final int DATABASE_VERSION_111 = 111;
    public static final int DATABASE_VERSION_110 = 110;
    public static final int DATABASE_VERSION_1 = 1;

    private static String MOBILE_ADS_MILLENNIAL_VERSION = "none";
    public static String getMillennialSdkVersion() {
        return MOBILE_ADS_MILLENNIAL_VERSION;
    }

    public static void setMillennialSdkVersion(String millennialSdkVersion) {
        MOBILE_ADS_MILLENNIAL_VERSION = millennialSdkVersion;
    }

    // String versions
    public static final String CLIENT_SUPPORTED_MRAID_VERSION = "1.0";

    // tracking url variables
    public static final int DEFAULT_TRACKING_URL_CONNECT_TIMEOUT_SECONDS = 10;
    public static final int DEFAULT_TRACKING_URL_READ_TIMEOUT_SECONDS = 5;
}
