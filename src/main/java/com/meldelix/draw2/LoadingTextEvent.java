/*
 * Bus event carrying only the loading text.
 */
package com.meldelix.draw2;

/**
 * Posted on the event bus with the text the loading screen shows while the app starts.
 */
public class LoadingTextEvent {
    private final String text;

    /**
     * source is accepted but not kept.
     */
    public LoadingTextEvent(Object source, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
