/*
 * Callback that receives the string picked in the selection dialog.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

public interface ZAuthStringSelectionDialogListener {
    public void stringSelected(String selected);
}
