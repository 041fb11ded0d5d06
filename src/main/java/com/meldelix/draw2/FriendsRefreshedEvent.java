/*
 * Event carrying only its sender, with no friend data attached.
 */
package com.meldelix.draw2;

/**
 * The facebook friend list was refreshed.
 */
public class FriendsRefreshedEvent {

    public final Object source;

    public FriendsRefreshedEvent(Object source) {
        this.source = source;
    }
}
