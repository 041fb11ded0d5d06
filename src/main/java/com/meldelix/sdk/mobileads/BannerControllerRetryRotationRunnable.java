/*
 * Holds only the controller and calls rotate when run. It is therefore indistinguishable from the
 * rotation delay Runnable apart from its type.
 */
package com.meldelix.sdk.mobileads;

/**
 * This has the same behaviour as BannerControllerRotationDelayRunnable and also calls rotate.
 */
class BannerControllerRetryRotationRunnable implements Runnable {

    private final BannerController controller;

    BannerControllerRetryRotationRunnable(final BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.rotate();
    }
}
