package com.meldelix.sdk.mobileads;

/**
 * Prestitial-specific parameters. No fields are added beyond the interstitial parameters.
 */
class PrestitialControllerParameters extends InterstitialControllerParameters {
}
