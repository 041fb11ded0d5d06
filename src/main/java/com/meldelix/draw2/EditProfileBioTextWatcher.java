/*
 * Text watcher that, after each edit, shows the bio length limit minus the current length in the
 * fragment's counter; the other two callbacks do nothing.
 */
package com.meldelix.draw2;

import android.text.Editable;
import android.text.TextWatcher;

import com.meldelix.draw2.ui.profile.EditProfileFragment;

/**
 * Keeps the count of characters left for the bio up to date.
 */
public class EditProfileBioTextWatcher implements TextWatcher {
    final EditProfileFragment fragment;

    public EditProfileBioTextWatcher(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With a limit of 150 and 140 characters typed, the counter reads 10; text longer than the
        // limit gives a negative number.
        EditProfileFragment.getBioCharCount(fragment).setText(String.valueOf(EditProfileFragment.getBioMaxLength(fragment) - s.length()));
    }
}
