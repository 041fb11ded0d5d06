/*
 * Bus event carrying the match taken off the match list.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.match.SMMatchVO;

/**
 * A match was removed from the match list.
 */
public class MatchRemovedEvent {

    private final SMMatchVO match;

    public MatchRemovedEvent(SMMatchVO match) {
        this.match = match;
    }

    public SMMatchVO getMatch() {
        return match;
    }
}
