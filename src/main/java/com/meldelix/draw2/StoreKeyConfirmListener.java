/*
 * Wraps the edit field's text in a one-entry map under the key value. It stores the map through
 * the debug menu's blob service under the user-prefixed key debug.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;
import android.widget.EditText;

import com.meldelix.draw2.activity.DebugMenuActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the typed value in the user's debug blob.
 */
public class StoreKeyConfirmListener implements DialogInterface.OnClickListener {
    final DebugMenuActivity activity;
    final EditText valueEdit;

    public StoreKeyConfirmListener(DebugMenuActivity activity, EditText valueEdit) {
        this.activity = activity;
        this.valueEdit = valueEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new map is made on every click, so no two stores share one. Empty input stores an
        // empty string.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("value", valueEdit.getText().toString());
        DebugMenuActivity.getBlobService(activity).store(DebugMenuActivity.getUserPrefixed(activity, "debug"), data);
    }
}
