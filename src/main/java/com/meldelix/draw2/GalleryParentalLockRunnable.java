/*
 * Applies a ParentalLockEvent's locked flag to a GalleryFragment's views when run, after the bus
 * handler posts it to the main looper.
 */
package com.meldelix.draw2;

class GalleryParentalLockRunnable implements Runnable {

    final GalleryFragment owner;
    final ParentalLockEvent event;

    GalleryParentalLockRunnable(GalleryFragment owner, ParentalLockEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run()
    {
        owner.updateParentalVisibility(event.locked);
    }
}
