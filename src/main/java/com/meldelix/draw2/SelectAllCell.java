/*
 * Select-all-friends row for the multi-select list. It reuses the user row layout with a localized
 * title and hides the profile image.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.googleplay.free.R;

public class SelectAllCell extends RelativeLayout {
    CheckBox checkBox;

    public SelectAllCell(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The layout is inflated into this RelativeLayout itself, so the lookups that follow find
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.multi_select_user_cell, this);
        ((TextView) findViewById(R.id.title)).setText(LanguageManager.getInstance().getStringById(R.string.package_selectfriends, R.string.key_selectfriends_select_all_friends));
        ((ImageView) findViewById(R.id.profile_image)).setVisibility(View.GONE);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
    }

    /**
     * Only sets the checkbox state; selecting or clearing the users is left to the caller.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
