/*
 * On click, reads the opponent id and move number from the two fields and sends a move through the
 * activity's turn service with two empty maps, three nulls, true and the logged-in user id.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;
import android.widget.EditText;

import com.meldelix.draw2.activity.DebugMenuActivity;
import com.meldelix.draw2.net.AppCredentials;

import java.util.HashMap;

/**
 * Sends an empty test move to the typed opponent with the typed move number.
 */
public class SendMoveConfirmListener implements DialogInterface.OnClickListener {
    final DebugMenuActivity activity;
    final EditText zidEdit;
    final EditText moveEdit;

    public SendMoveConfirmListener(DebugMenuActivity activity, EditText zidEdit, EditText moveEdit) {
        this.activity = activity;
        this.zidEdit = zidEdit;
        this.moveEdit = moveEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A move field that is empty or not a whole number makes Integer.parseInt throw
        // NumberFormatException, so nothing is sent.
        DebugMenuActivity.getTurnService(activity).sendMove(zidEdit.getText().toString(), Integer.parseInt(moveEdit.getText().toString()),
                new HashMap<String, Object>(), new HashMap<String, Object>(), null, null, null, true, AppCredentials.SHARED_INSTANCE.getUserId());
    }
}
