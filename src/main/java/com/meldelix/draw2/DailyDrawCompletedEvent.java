/*
 * Event object carrying only its source, posted when the daily drawing is finished.
 */
package com.meldelix.draw2;

/**
 * The daily drawing of the day was completed.
 */
public class DailyDrawCompletedEvent {

    public final Object source;

    public DailyDrawCompletedEvent(Object source) {
        this.source = source;
    }
}
