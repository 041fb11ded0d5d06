/*
 * Carries the object reporting that a quest status was redeemed.
 */
package com.meldelix.draw2;

/**
 * A quest status was redeemed.
 */
public class StatusRedeemedEvent {

    public final Object source;

    public StatusRedeemedEvent(Object source) {
        this.source = source;
    }
}
