/*
 * Opens the signup fragment's birthdate picker when the birthdate label is clicked. It keeps only
 * a reference to the fragment and calls its two methods in a fixed order.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.view.View;

/* Listener for the birthdate label */
class ZAuthAccountSignupFragmentBirthdateClickListener implements View.OnClickListener {
    final ZAuthAccountSignupFragment fragment;

    ZAuthAccountSignupFragmentBirthdateClickListener(ZAuthAccountSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Popups are hidden first so they do not sit over the date picker.
        this.fragment.dismissErrorPopupsIfShowing();
        this.fragment.showBirthdatePickerDialog();
    }
}
