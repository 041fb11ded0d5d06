/*
 * Turns a failed username check into UI state on the signup fragment. It runs on the view's thread
 * after UsernameCheckListener posts it. Two known server messages each put the field into its
 * invalid state and show a tooltip with a matching heading and text. Any other outcome is treated
 * as a clear username. The listener is kept only to reach its fragment.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

/**
 * While checking for new username had error
 *
 */
class ZAuthAccountSignupFragmentUsernameCheckErrorRunnable implements Runnable {
    final ZAuthAccountSignupFragmentUsernameCheckListener listener;
    /**
     * The raw message from the server error, possibly null.
     */
    final String errorMessage;

    ZAuthAccountSignupFragmentUsernameCheckErrorRunnable(ZAuthAccountSignupFragmentUsernameCheckListener listener, String str) {
        this.listener = listener;
        this.errorMessage = str;
    }

    @Override
    public void run() {
        // The server's message text is the only signal for which tooltip to show, so these
        // substrings must match the backend wording exactly; any other message, or null, is
        // treated as no username error.
        if (this.errorMessage != null && this.errorMessage.contains("Username must be between")) {// for character length errors
            // In both error branches prepareToShowInvalidUsernameError runs before the tooltip,
            // and this runnable itself neither sets mUsernameError nor hides the spinner.
            this.listener.fragment.prepareToShowInvalidUsernameError();
            this.listener.fragment.showUsernameErrorTooltip(R.string.zauth_username_error_tooltip_label_char_length_heading, R.string.zauth_username_error_tooltip_label_char_length);
        } else if (this.errorMessage != null && this.errorMessage.contains("This username is taken. Please choose another.")) {//for is taken username
            this.listener.fragment.prepareToShowInvalidUsernameError();
            this.listener.fragment.showUsernameErrorTooltip(R.string.zauth_username_error_tooltip_label_inst_text_heading, R.string.zauth_username_error_tooltip_label_inst_text);
        } else {
            // Falling through here clears the username error flag before the button state is
            // recomputed, so the button reflects it.
            this.listener.fragment.mUsernameError = false;
            this.listener.fragment.checkButtonState();
            ZAuthUtils.hideProgressBusy(this.listener.fragment.mUsername);
        }
    }
}
