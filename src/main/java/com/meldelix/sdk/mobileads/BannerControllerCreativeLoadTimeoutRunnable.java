/*
 * Posted to run later. Because the adapter is fixed at construction, the controller receives the
 * adapter this timeout was scheduled for, even if another adapter has started loading since.
 */
package com.meldelix.sdk.mobileads;

/**
 * This fires the load timeout for the specific adapter that was captured when it was created.
 */
class BannerControllerCreativeLoadTimeoutRunnable implements Runnable {

    private final BannerController controller;
    private final CreativeAdapter creativeAdapter;

    BannerControllerCreativeLoadTimeoutRunnable(final BannerController controller, final CreativeAdapter creativeAdapter) {
        this.controller = controller;
        this.creativeAdapter = creativeAdapter;
    }

    @Override
    public void run() {
        controller.onCreativeLoadTimeout(creativeAdapter);
    }
}
