/*
 * Adapts the ads SDK's InterstitialAdDelegate to FullscreenAdListener. Display, skip, display
 * failure and dismissal map to onPresentFullscreen, onSkipped, onFail and onDismissFullscreen,
 * while load, load-failure and click events are ignored. With a null listener every callback does
 * nothing.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.mobileads.InterstitialAdDelegate;

public class InterstitialAdListenerAdapter implements InterstitialAdDelegate {
    private FullscreenAdListener listener;

    public InterstitialAdListenerAdapter(FullscreenAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadedAd(String s) {

    }

    /**
     * Load failures are not passed on, so onFail fires only when a display fails.
     */
    @Override
    public void onFailedToLoadAd(String s) {

    }

    @Override
    public void onDisplayedAd(String s) {
        if (listener != null) {
            listener.onPresentFullscreen();
        }
    }

    @Override
    public void onSkippedAd(String s) {
        if (listener != null) {
            listener.onSkipped();
        }
    }

    @Override
    public void onFailedToDisplayAd(String s) {
        if (listener != null) {
            listener.onFail();
        }
    }

    @Override
    public void onDismissedAd(String s, boolean b) {
        if (listener != null) {
            listener.onDismissFullscreen();
        }
    }

    @Override
    public void onClickedAd(String s) {

    }

    @Override
    public float getVolumeForAd(String s) {
        // Every ad slot gets volume 0.
        return 0;
    }
}
