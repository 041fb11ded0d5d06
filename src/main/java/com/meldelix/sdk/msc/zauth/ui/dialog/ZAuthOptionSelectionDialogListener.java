/*
 * Callback through which the option dialog reports the tapped choice's index.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

public interface ZAuthOptionSelectionDialogListener {
    void optionSelected(int which);
}
