/*
 * Carries the object reporting that the current user unfollowed someone.
 */
package com.meldelix.draw2;

/**
 * The current user unfollowed a user.
 */
public class UnfollowUserEvent {

    public final Object source;

    public UnfollowUserEvent(Object source) {
        this.source = source;
    }
}
