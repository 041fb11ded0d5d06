/*
 * Tap on a suggested random match row: creates and shows a random match through the match list
 * model. The cell's context is cast to Activity, so the row must be inside one.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;

class RandomMatchClickListener implements View.OnClickListener {
    final MatchListCell cell;

    RandomMatchClickListener(MatchListCell cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View v) {
        SomethingApplication
                .getDataManager()
                .getMatchListModel()
                .createAndShowRandomMatch((Activity) cell.getContext(),
                        true, null);
    }
}
