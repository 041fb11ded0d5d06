/*
 * Handles taps on the feed's new-items banner: it hides the banner at once and posts a
 * ResetAdapterRunnable that reattaches the adapter and moves to the first item.
 */
package com.meldelix.draw2;

import android.view.View;

class NewItemsClickListener implements View.OnClickListener {
    final SocialFeedFragment owner;

    NewItemsClickListener(SocialFeedFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        owner.handler.post(new ResetAdapterRunnable(this));
        owner.newItemsNotif.setVisibility(View.GONE);
    }
}
