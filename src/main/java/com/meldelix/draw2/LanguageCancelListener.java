/*
 * Cancel handler for the language confirmation dialog. When the dialog is cancelled, it unchecks
 * the cell that was tapped and leaves the stored language as it was.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.ui.settings.SettingsLanguageActivity;

public class LanguageCancelListener implements DialogInterface.OnCancelListener {
    final SettingsLanguageActivity activity;
    final CheckableUserSettingsCell cell;

    public LanguageCancelListener(SettingsLanguageActivity settingsLanguageActivity, CheckableUserSettingsCell cell) {
        activity = settingsLanguageActivity;
        this.cell = cell;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        cell.setChecked(false);
    }
}
