/*
 * Closes the signup fragment's general and username error popups whenever the password field gains
 * or loses focus. Neither the view nor hasFocus is read.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.view.View;

/* Focus listener that dismisses the error popups */
class ZAuthAccountSignupFragmentPasswordFocusListener implements View.OnFocusChangeListener {
    final ZAuthAccountSignupFragment fragment;

    ZAuthAccountSignupFragmentPasswordFocusListener(ZAuthAccountSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.fragment.dismissErrorPopupIfShowing();
        this.fragment.dismissUsernameErrorPopupIfShowing();
    }
}
