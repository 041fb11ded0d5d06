/*
 * Event value object that names whose chat changed; getUserId returns the same value as the public
 * userId field.
 */
package com.meldelix.draw2;

/**
 * The chat with a user changed (new messages, read state).
 */
public class ChatUpdateEvent {

    public final Object source;
    public final String userId;

    public ChatUpdateEvent(Object source, String userId) {
        this.source = source;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
