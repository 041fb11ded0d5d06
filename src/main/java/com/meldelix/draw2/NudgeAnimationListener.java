/*
 * Animation listener that redraws a match cell without the shake once the nudge animation ends.
 */
package com.meldelix.draw2;

import android.view.animation.Animation;

import com.meldelix.draw2.model.match.SMMatchVO;

/**
 * When the nudge shake ends, the cell is shown in its settled, nudged state.
 */
class NudgeAnimationListener implements Animation.AnimationListener {
    final MatchListCell cell;
    final SMMatchVO match;

    /**
     * The match is kept to check, at the end, that the cell still shows it.
     */
    NudgeAnimationListener(MatchListCell cell, SMMatchVO match) {
        this.cell = cell;
        this.match = match;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only a cell still showing this match is rebound; a recycled cell shows another one.
        if (cell.match == match) {
            cell.bindMatch(match, false);
        }
    }

    /**
     * Start and repeat need no action, so only the end rebinds the cell.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
