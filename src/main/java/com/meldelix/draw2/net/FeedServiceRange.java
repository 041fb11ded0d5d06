/*
 * Mutable bean describing one page of a feed: offset and limit start at zero and olderThan at null
 * until set, and no setter checks ranges or whether the values agree.
 */
package com.meldelix.draw2.net;

/**
 * The page of a feed to fetch: offset and limit, and optionally only items older than a
 * timestamp.
 */
public class FeedServiceRange {

    private int offset;
    private int limit;
    private String olderThan;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getOlderThan() {
        return olderThan;
    }

    public void setOlderThan(String olderThan) {
        this.olderThan = olderThan;
    }
}
