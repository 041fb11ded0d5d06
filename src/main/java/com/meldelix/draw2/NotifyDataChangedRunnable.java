/*
 * Run on the UI thread by notifyAdapterOnUiThread after a deletion, unfollow or report, it redraws
 * the feed adapter if one exists.
 */
package com.meldelix.draw2;

class NotifyDataChangedRunnable implements Runnable {

    final SocialFeedFragment owner;

    NotifyDataChangedRunnable(SocialFeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //check if the adapter is there
        if(owner.feedAdapter != null){
            owner.feedAdapter.notifyDataSetChanged();
        }
    }
   
}
