/*
 * Event carrying the sender, an untyped extra value and an item count; only the count has a
 * getter, and the other two are public fields.
 */
package com.meldelix.draw2;

/**
 * Posted when the aggregated feed changes; the count is the number of new items.
 */
public class FeedUpdateEvent {
    public final Object source;
    public final Object extraData;
    private final int count;

    public FeedUpdateEvent(Object source, Object extraData, int count) {
        this.source = source;
        this.extraData = extraData;
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
