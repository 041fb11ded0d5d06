/*
 * Load phases of an XPromo controller, each with a lowercase string for JSON.
 */
package com.meldelix.sdk.mobileads;

enum BaseXPromoController$LoadState {
    IDLE("idle"),
    LOADING_AD("loading"),
    AD_READY("ready"),
    FAILED("failed");
    
    private final String mJsonValue;

    private BaseXPromoController$LoadState(String jsonValue) {
        this.mJsonValue = jsonValue;
    }

    public String getJsonValue() {
        return this.mJsonValue;
    }

    /**
     * Only AD_READY and FAILED count as finished loading.
     */
    public boolean hasCompletedLoading() {
        return this == AD_READY || this == FAILED;
    }
}
