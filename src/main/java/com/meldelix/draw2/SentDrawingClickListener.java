/*
 * On a tap of a sent-drawing row, opens the detailed drawing screen for the bound feed item
 * through its default launch, passing false as the flag.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.feed.DetailedDrawingActivity;

class SentDrawingClickListener implements View.OnClickListener {
    final SentDrawingCell cell;
    final SMFeedItemVO feedItem;
    
    SentDrawingClickListener(SentDrawingCell owner, SMFeedItemVO feedItem) {
        cell = owner;
        this.feedItem = feedItem;
    }
    
    @Override public void onClick(View v) {
        DetailedDrawingActivity.launchDefault(cell.getContext(), feedItem, false);
    }
}
