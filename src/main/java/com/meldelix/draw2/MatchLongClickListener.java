/*
 * Long-press on a match row. Unless the match was resigned when the row was bound, it toggles the
 * resign button and consumes the press; for a resigned match it returns false.
 */
package com.meldelix.draw2;

import android.view.View;

class MatchLongClickListener implements View.OnLongClickListener {
    final MatchListCell cell;
    final boolean resigned;

    MatchLongClickListener(MatchListCell cell, boolean resigned) {
        this.cell = cell;
        this.resigned = resigned;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!resigned) {
            cell.refreshSwipeState();
            return true;
        } else {
            return false;
        }
    }
}
