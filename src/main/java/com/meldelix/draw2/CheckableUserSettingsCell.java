/*
 * Settings cell whose chevron acts as a check mark: setChecked(true) shows it, false removes it
 * from layout entirely.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;

import com.meldelix.draw2.ui.cells.UserSettingsCell;

public class CheckableUserSettingsCell extends UserSettingsCell {

    public CheckableUserSettingsCell(Context context) {
        super(context);
    }

    public void setChecked(boolean enabled) {
        chevronView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
