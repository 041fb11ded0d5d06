/*
 * Dialog button listener for the debug menu that cancels the dialog. The button index is ignored,
 * and cancel also runs the dialog's cancel listener if one is set.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.activity.DebugMenuActivity;

/**
 * Closes the debug menu's dialog without doing anything.
 */
public class FollowUserCancelListener implements DialogInterface.OnClickListener {
    final DebugMenuActivity activity;

    public FollowUserCancelListener(DebugMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
