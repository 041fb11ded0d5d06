/*
 * Event object carrying only its source, posted when the feed's daily items run out.
 */
package com.meldelix.draw2;

/**
 * The daily items shown in the feed expired.
 */
public class DailyItemsExpiredEvent {

    public final Object source;

    public DailyItemsExpiredEvent(Object source) {
        this.source = source;
    }
}
