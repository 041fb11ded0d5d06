/*
 * Handles focus changes on the signup email field. Any change, gained or lost, closes both the
 * general and the username error popups. Gaining focus also clears the field's top error through
 * ZAuthUtils.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.view.View;

import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.ZAuthUtils;

/* Focus listener for the capture email */
class ZAuthAccountSignupFragmentEmailFocusListener implements View.OnFocusChangeListener {
    final ZAuthAccountSignupFragment fragment;

    ZAuthAccountSignupFragmentEmailFocusListener(ZAuthAccountSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.d(ZAuthAccountSignupFragment.TAG, "onFocusChange::hasFocus: " + hasFocus);

        this.fragment.dismissErrorPopupIfShowing();
        this.fragment.dismissUsernameErrorPopupIfShowing();

        // Clearing the top error only on gaining focus lets a taken-email error stay visible after
        // leaving the field.
        if (hasFocus) {
            ZAuthUtils.activateTopError(this.fragment.mActivity, this.fragment.mEmail, false);
        }
    }
}
