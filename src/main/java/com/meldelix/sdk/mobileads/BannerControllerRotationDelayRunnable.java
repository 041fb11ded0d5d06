/*
 * run does nothing except call rotate on the stored controller, so any delay comes only from how
 * the Runnable is posted.
 */
package com.meldelix.sdk.mobileads;

/**
 * This defers a rotate call, so it can be posted to run later.
 */
class BannerControllerRotationDelayRunnable implements Runnable {

    private final BannerController controller;

    BannerControllerRotationDelayRunnable(final BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.rotate();
    }
}
