/*
 * Copies a loading-text event's current text into the activity's loading text view when run. It
 * writes an empty string when the event has no text and does nothing when the view is null.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;

public class WhatsNewTitleUpdater implements Runnable {
    final WhatsNewActivity activity;
    final LoadingTextEvent source;
    public WhatsNewTitleUpdater(WhatsNewActivity passedActivity, LoadingTextEvent passedSource) {
        activity = passedActivity;
        source = passedSource;
    }
    @Override
    public void run() {
        if (WhatsNewActivity.getLoadingTextView(activity) != null) {
            WhatsNewActivity.getLoadingTextView(activity).setText(
                            source.getText() != null ? source.getText() : "");
        }
    }
}
