/*
 * Applies a ParentalLockEvent's locked flag to a SocialFeedFragment's list and safe-mode panel
 * when run, after the bus handler posts it to the main looper.
 */
package com.meldelix.draw2;

class ParentalLockRunnable implements Runnable {

    final SocialFeedFragment owner;
    final ParentalLockEvent event;

    ParentalLockRunnable(SocialFeedFragment owner, ParentalLockEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run()
    {
        owner.updateParentalVisibility(event.locked);
    }
}
