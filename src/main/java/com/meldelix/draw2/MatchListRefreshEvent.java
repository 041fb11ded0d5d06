/*
 * Bus event telling listeners the match list changed.
 */
package com.meldelix.draw2;

/**
 * The match list changed; fromSync tells whether it came from a server sync.
 */
public class MatchListRefreshEvent {

    public final boolean fromSync;

    public MatchListRefreshEvent(boolean fromSync) {
        this.fromSync = fromSync;
    }
}
