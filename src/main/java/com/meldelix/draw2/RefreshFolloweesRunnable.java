/*
 * Posted when the current user's followees have been fetched, it forces a feed adapter refresh,
 * skipping the refresh when no adapter exists yet.
 */
package com.meldelix.draw2;

class RefreshFolloweesRunnable implements Runnable {

    final SocialFeedFragment owner;

    RefreshFolloweesRunnable(SocialFeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        //check if the adapter is there
        if(owner.feedAdapter != null){
            owner.feedAdapter.refresh(true);
        }
    }
}
