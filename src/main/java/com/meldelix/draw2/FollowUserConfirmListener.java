/*
 * Debug-menu dialog button listener that passes the edit field's text to the activity's feed
 * service as the user to follow.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;
import android.widget.EditText;

import com.meldelix.draw2.activity.DebugMenuActivity;

/**
 * Follows the typed user.
 */
public class FollowUserConfirmListener implements DialogInterface.OnClickListener {
    final DebugMenuActivity activity;
    final EditText zidEdit;

    public FollowUserConfirmListener(DebugMenuActivity activity, EditText zidEdit) {
        this.activity = activity;
        this.zidEdit = zidEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read at click time and sent exactly as typed, so an empty field is sent as
        // an empty string.
        DebugMenuActivity.getFeedService(activity).followUser(zidEdit.getText().toString());
    }
}
