/*
 * Event carrying only its sender, with no inventory data itself.
 */
package com.meldelix.draw2;

/**
 * The economy started: the initial inventory can be granted.
 */
public class GrantInitialInventoryEvent {

    public final Object source;

    public GrantInitialInventoryEvent(Object source) {
        this.source = source;
    }
}
