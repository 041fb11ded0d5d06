/*
 * Restores the what's-new layout through the activity's static setup helper when a dialog is
 * cancelled, for example by the back button.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;

public class WhatsNewCancelListener implements DialogInterface.OnCancelListener {

    final WhatsNewActivity activity;
    public WhatsNewCancelListener(WhatsNewActivity passedActivity) {
        activity = passedActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        WhatsNewActivity.callSetupWhatsNewLayout(activity);
    }

}
