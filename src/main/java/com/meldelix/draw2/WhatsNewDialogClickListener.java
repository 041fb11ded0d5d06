/*
 * Restores the what's-new layout when any dialog button is clicked; the button index is ignored,
 * so every button acts the same.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;

public class WhatsNewDialogClickListener implements DialogInterface.OnClickListener {

    final WhatsNewActivity activity;

    public WhatsNewDialogClickListener(WhatsNewActivity passedActivity) {
        activity = passedActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WhatsNewActivity.callSetupWhatsNewLayout(activity);
    }

}
