/*
 * Watches edits to the signup email field. Before each edit it may reset the text colour and
 * closes popups. After each edit it replaces any pending CheckTask in mCheckEmailTask with a new
 * one, so at most one live check is kept. The submit button stays disabled until that check
 * reports back.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

/* Email text change handler to validate against backend */
class ZAuthAccountSignupFragmentEmailTextWatcher implements TextWatcher {
    final ZAuthAccountSignupFragment fragment;

    ZAuthAccountSignupFragmentEmailTextWatcher(ZAuthAccountSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only an edit that starts from an empty field resets the colour, such as the first
        // character typed after clearing the field.
        if (this.fragment.mEmail != null && s.length() == 0) {
            this.fragment.mEmail.setTextColor(this.fragment.getResources().getColor(R.color.input_text_color));
        }
        this.fragment.dismissErrorPopupIfShowing();
        this.fragment.dismissUsernameErrorPopupIfShowing();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancelling with false does not interrupt the sleep; the cancelled task still notices
        // isCancelled and skips the server call.
        if (!(this.fragment.mCheckEmailTask == null || this.fragment.mCheckEmailTask.isCancelled())) {
            this.fragment.mCheckEmailTask.cancel(false);
        }
        // Disabled until the debounced email check reports back.
        ZAuthUtils.enableButton(this.fragment.mButton, false);
        this.fragment.mCheckEmailTask = new ZAuthAccountSignupFragment$CheckTask(this.fragment, false);
        // The argument array holds a single empty string; the address itself is not passed here.
        this.fragment.mCheckEmailTask.execute(new String[]{""});
    }
}
