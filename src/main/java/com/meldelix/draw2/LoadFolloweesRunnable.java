/*
 * Posted by SocialFeedFragment.refreshIfStale, it asks the feed adapter to refresh, forced or not
 * according to the stored flag, with a LoadCompleteRunnable as the completion callback. Nothing
 * happens without an adapter.
 */
package com.meldelix.draw2;

class LoadFolloweesRunnable implements Runnable {

    final SocialFeedFragment owner;
    final boolean refresh;
    LoadFolloweesRunnable(SocialFeedFragment owner, boolean refresh) {
        this.owner = owner;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        if(owner.feedAdapter != null){
            owner.feedAdapter.refresh(refresh, new LoadCompleteRunnable(this));
        }
    }
}
