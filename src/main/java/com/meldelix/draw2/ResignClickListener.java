/*
 * Resign button tap: plays the streak-down sound, logs a delete click and resigns the match. The
 * listener itself does not rebind the row.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.match.SMMatchVO;

class ResignClickListener implements View.OnClickListener {
    final MatchListCell cell;
    final SMMatchVO match;

    ResignClickListener(MatchListCell cell, SMMatchVO match) {
        this.cell = cell;
        this.match = match;
    }

    @Override
    public void onClick(View v) {
        SomethingApplication.getAudioManager().playEffectIfEnabled(
                AudioPaths.STREAK_DOWN);

        AnalyticsTracker.getInstance()
                .logFlowSimple("delete", "clicked", "", "");

        match.resign();
    }
}
