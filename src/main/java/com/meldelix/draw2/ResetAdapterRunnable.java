/*
 * Run after a new-items tap: removes the fragment as the adapter's scroll listener, then
 * reattaches the adapter and returns to the top, only when an adapter exists.
 */
package com.meldelix.draw2;

class ResetAdapterRunnable implements Runnable {

    final NewItemsClickListener parent;
    ResetAdapterRunnable(NewItemsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        if(parent.owner.feedAdapter != null){
            parent.owner.feedAdapter.setScrollListener(null);
            parent.owner.resetAdapter();
        }
    }
}
