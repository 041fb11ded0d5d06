/*
 * Hides the signup form's general and username error popups whenever the username field's focus
 * changes, by calling the fragment's two dismiss methods.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.view.View;

/* Focus listener that dismisses the error popups */
class ZAuthAccountSignupFragmentUsernameFocusListener implements View.OnFocusChangeListener {
    /**
     * Fragment whose popups are hidden; kept for the listener's lifetime.
     */
    final ZAuthAccountSignupFragment fragment;

    ZAuthAccountSignupFragmentUsernameFocusListener(ZAuthAccountSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs on both gaining and losing focus, so any focus move hides both popups.
        this.fragment.dismissErrorPopupIfShowing();
        this.fragment.dismissUsernameErrorPopupIfShowing();
    }
}
