/*
 * Each visibility callback receives the container concerned, while doExplicitClick takes no
 * arguments.
 */
package com.meldelix.sdk.mobileads;

/**
 * Receives the visibility changes of a banner's container and taps on a banner whose content
 * cannot be touched.
 */
interface BannerAdContainerDelegate {
    void onAdContainerVisible(AdContainer adContainer);

    void onAdContainerHidden(AdContainer adContainer);

    void doExplicitClick();
}
