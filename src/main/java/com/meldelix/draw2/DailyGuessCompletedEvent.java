/*
 * Event object carrying only its source, posted when the daily guess is finished.
 */
package com.meldelix.draw2;

/**
 * The daily guess of the day was completed.
 */
public class DailyGuessCompletedEvent {

    public final Object source;

    public DailyGuessCompletedEvent(Object source) {
        this.source = source;
    }
}
