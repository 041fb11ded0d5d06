/*
 * Ties a tap on an overlay to dismissing one tutorial key in TutorialFlags.
 */
package com.meldelix.draw2;

import android.view.View;

/**
 * Dismisses a tutorial when its overlay is tapped.
 */
class TutorialDismissClickListener implements View.OnClickListener {
    final TutorialFlags flags;
    final String key;

    TutorialDismissClickListener(TutorialFlags flags, String key) {
        this.flags = flags;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        // Uses the key given at construction, whichever view was tapped.
        flags.dismissTutorial(key);
    }
}
