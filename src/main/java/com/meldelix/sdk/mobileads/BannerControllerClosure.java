package com.meldelix.sdk.mobileads;

/**
 * This defers a rotate call, so it can be posted to run later.
 */
class BannerControllerClosure implements Runnable {

    private final BannerController controller;

    BannerControllerClosure(final BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.rotate();
    }
}
