/*
 * Negative-button handler for the language dialog. Like LanguageCancelListener, it unchecks the
 * tapped cell and leaves the stored language as it was.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.ui.settings.SettingsLanguageActivity;

public class LanguageDismissListener implements DialogInterface.OnClickListener {
    final SettingsLanguageActivity activity;
    final CheckableUserSettingsCell cell;

    public LanguageDismissListener(SettingsLanguageActivity settingsLanguageActivity, CheckableUserSettingsCell cell) {
        activity = settingsLanguageActivity;
        this.cell = cell;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        cell.setChecked(false);
    }
}
