/*
 * Progress dialog preset as a spinner that the user cannot dismiss; it has an optional message.
 */
package com.meldelix.draw2;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while something loads, with an optional message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        setIndeterminate(true);
        // Back presses do not close it, so the code that shows it must dismiss it.
        setCancelable(false);
        // A null message leaves the dialog without text.
        if (message != null) {
            setMessage(message);
        }
    }
}
