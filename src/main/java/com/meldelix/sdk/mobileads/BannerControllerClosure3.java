package com.meldelix.sdk.mobileads;

/**
 * This fires the load timeout for the specific adapter that was captured when it was created.
 */
class BannerControllerClosure3 implements Runnable {

    private final BannerController controller;
    private final CreativeAdapter creativeAdapter;

    BannerControllerClosure3(final BannerController controller, final CreativeAdapter creativeAdapter) {
        this.controller = controller;
        this.creativeAdapter = creativeAdapter;
    }

    @Override
    public void run() {
        controller.onCreativeLoadTimeout(creativeAdapter);
    }
}
