package com.meldelix.sdk.mobileads;

/**
 * This has the same behaviour as BannerControllerClosure and also calls rotate.
 */
class BannerControllerClosure2 implements Runnable {

    private final BannerController controller;

    BannerControllerClosure2(final BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.rotate();
    }
}
