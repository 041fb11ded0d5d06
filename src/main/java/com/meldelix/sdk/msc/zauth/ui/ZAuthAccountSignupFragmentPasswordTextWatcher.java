package com.meldelix.sdk.msc.zauth.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.meldelix.sdk.wfn.manager.R;

/* Password text change handler that refreshes the button state */
class ZAuthAccountSignupFragmentPasswordTextWatcher implements TextWatcher {
    final ZAuthAccountSignupFragment fragment;

    ZAuthAccountSignupFragmentPasswordTextWatcher(ZAuthAccountSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only the first character typed into an empty field resets the colour.
        if (this.fragment.mPassword != null && s.length() == 0) {
            this.fragment.mPassword.setTextColor(this.fragment.getResources().getColor(R.color.input_text_color));
        }
        this.fragment.dismissErrorPopupIfShowing();
        this.fragment.dismissUsernameErrorPopupIfShowing();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The password has no server check, so the button is re-evaluated directly from the
        // edited text.
        this.fragment.checkButtonState();
    }
}
