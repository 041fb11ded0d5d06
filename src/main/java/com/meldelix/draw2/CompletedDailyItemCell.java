/*
 * Daily item row for finished items: it drops the click handling the parent installs and replaces
 * the time-left text with the completed label.
 */
package com.meldelix.draw2;

import android.content.Context;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.daily.DSDailyItem;

/**
 * Row of a daily item the user has done; it shows as completed and opens nothing.
 */
public class CompletedDailyItemCell extends DailyItemCell {

    public CompletedDailyItemCell(Context context) {
        super(context);
        // Clears the listener DailyItemCell set in its constructor, so taps open no game.
        setOnClickListener(null);
    }

    @Override
    public void setupForDailyItem(DSDailyItem item) {
        super.setupForDailyItem(item);
        // Runs after the parent's setup so that it overwrites the time shown there.
        showTime(text(R.string.key_feed_completed));
    }
}
