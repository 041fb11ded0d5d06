/*
 * Tells the social feed's adapter that its data changed, used after a nudge completes; with no
 * adapter it does nothing.
 */
package com.meldelix.draw2;

class NotifyAdapterRunnable implements Runnable {

    final SocialFeedFragment owner;

    NotifyAdapterRunnable(SocialFeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(owner.feedAdapter != null){
            owner.feedAdapter.notifyDataSetChanged();
        }
    }
}
