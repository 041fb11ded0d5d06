/*
 * Names the four display phases of an interstitial and maps each one to the matching ad-event
 * display state used when events are reported.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.AdEvent$DisplayState;

public enum BaseInterstitialController$Interstitial$DisplayState {
    IDLE,
    WAITING_FOR_AD,
    OPENING_CONTAINER,
    DISPLAYED_AD;

    public AdEvent$DisplayState getEventState() {
        if (this == IDLE) {
            return AdEvent$DisplayState.Idle;
        }
        if (this == WAITING_FOR_AD) {
            return AdEvent$DisplayState.Waiting;
        }
        if (this == OPENING_CONTAINER) {
            return AdEvent$DisplayState.Opening;
        }
        // Only DISPLAYED_AD reaches this line, because every other constant returns from an
        // earlier branch.
        return AdEvent$DisplayState.Displayed;
    }
}
