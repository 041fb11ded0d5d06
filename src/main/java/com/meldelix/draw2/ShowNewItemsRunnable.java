/*
 * Shows the feed's new-items banner for a FeedUpdateEvent while the reader is scrolled away from
 * the top. The banner text comes from a plural template for the event's count plus that count
 * formatted in the language manager's locale. The fragment, a ListViewRecycleListener, is then
 * registered as the adapter's scroll listener.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.googleplay.free.R;

import java.util.HashMap;
import java.util.Map;

class ShowNewItemsRunnable implements Runnable {

    final SocialFeedFragment owner;
    final FeedUpdateEvent event;

    ShowNewItemsRunnable(SocialFeedFragment owner, FeedUpdateEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run()
    {
        // Either object can be gone by the time this posted runnable executes.
        if(owner.feedAdapter==null || owner.newItemsNotif==null) return;

        owner.newItemsNotif.setVisibility(View.VISIBLE);

        String template = LanguageManager.getInstance().getPluralString("feed", "feed_item", event.getCount(), null);

        Map<String,Object> params = new HashMap<String, Object>();
        params.put("item,count", template);
        // Example: a count of 3 is formatted as the locale's digits for 3 and placed alongside the
        // plural template chosen for three items.
        params.put("number", String.format(LanguageManager.getInstance().getLocale(), "%d", event.getCount()));

        // set the new text
        owner.newItemsText.setText(LanguageManager.getInstance().getFormattedStringById(R.string.package_feed, R.string.key_feed_new_items, params));

        // bind the listener to the adapter
        if (owner.feedAdapter != null) {
            owner.feedAdapter.setScrollListener(owner);
        }
    }
}
