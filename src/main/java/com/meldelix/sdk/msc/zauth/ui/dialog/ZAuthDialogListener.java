/*
 * Receives results from auth dialogs; the date picker reports the chosen Calendar in the Bundle
 * passed to onDialogPositiveClick.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public interface ZAuthDialogListener {
    void onDialogPositiveClick(DialogFragment dialog, Bundle result);
    void onDialogNegativeClick(DialogFragment dialog, Bundle result);
}
