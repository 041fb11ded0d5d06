/*
 * Click handler for the multi-select done button. It stores the selected user ids as the
 * activity's result first and only then closes the screen, so the result is set before the
 * activity goes away.
 */
package com.meldelix.draw2;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
    final MultiSelectBaseActivity activity;

    DoneClickListener(MultiSelectBaseActivity multiSelectBaseActivity) {
        activity = multiSelectBaseActivity;
    }

    @Override
    public void onClick(View view) {
        activity.submitSelection();
        activity.closeScreen();
    }
}
