/*
 * Immutable event holding the sender and the id of the user whose followees were fetched.
 */
package com.meldelix.draw2;

/**
 * The followees of a user were fetched and changed.
 */
public class FolloweesFetchedEvent {

    public final Object source;
    public final String userId;

    public FolloweesFetchedEvent(Object source, String userId) {
        this.source = source;
        this.userId = userId;
    }
}
