/*
 * When run, resetAdapter reattaches the social feed's adapter and moves the list back to its first
 * item.
 */
package com.meldelix.draw2;

class RefreshAdapterRunnable implements Runnable {

    final SocialFeedFragment owner;

    RefreshAdapterRunnable(SocialFeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.resetAdapter();
    }
}
