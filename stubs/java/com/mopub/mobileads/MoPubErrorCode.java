// Stand-in for the MoPub ad SDK's error codes (an ad service not reachable here).
package com.mopub.mobileads;

/**
 * Only two of the SDK's error codes.
 */
public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    NO_FILL
}
