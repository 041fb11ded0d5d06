/*
 * Event object carrying only its source, posted once updated content is usable.
 */
package com.meldelix.draw2;

/**
 * Patched static content was unpacked and is ready to use.
 */
public class ContentUpdatedEvent {

    public final Object source;

    public ContentUpdatedEvent(Object source) {
        this.source = source;
    }
}
