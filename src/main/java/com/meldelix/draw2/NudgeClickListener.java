/*
 * Nudge button tap: plays the nudge sound, logs the click with the streak and opponent, and nudges
 * the match. It then rebinds the row with animate true, which plays the shake and fade if no nudge
 * is still pending.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.match.SMMatchVO;

class NudgeClickListener implements View.OnClickListener {
    final MatchListCell cell;
    final SMMatchVO match;

    NudgeClickListener(MatchListCell cell, SMMatchVO match) {
        this.cell = cell;
        this.match = match;
    }

    @Override
    public void onClick(View v) {

        SomethingApplication.getAudioManager().playEffectIfEnabled(AudioPaths.NUDGE_SOUND);

        AnalyticsTracker.getInstance().logFlowSimple("nudge", "clicked",
                String.valueOf(match.getCurrentStreak()),
                match.firstOpponentOf());
        match.nudge();

        cell.bindMatch(match, true);
    }
}
