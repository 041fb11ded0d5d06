/*
 * Load phases of an interstitial, each with a lowercase string used for JSON output.
 */
package com.meldelix.sdk.mobileads;

public enum BaseInterstitialController$Interstitial$LoadState {
    IDLE("idle"),
    LOADING_AD("loading"),
    AD_READY("ready"),
    FAILED("failed");
    
    private final String mJsonValue;

    private BaseInterstitialController$Interstitial$LoadState(String jsonValue) {
        this.mJsonValue = jsonValue;
    }

    public String getJsonValue() {
        return this.mJsonValue;
    }

    /**
     * True only for the two terminal states, AD_READY and FAILED; IDLE and LOADING_AD return
     * false.
     */
    public boolean hasCompletedLoading() {
        return this == AD_READY || this == FAILED;
    }
}
