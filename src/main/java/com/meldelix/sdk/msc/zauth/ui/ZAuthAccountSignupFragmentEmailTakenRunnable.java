/*
 * Applies an email check that found the address taken. It marks the field and the fragment's
 * mEmailError, recomputes the button, swaps the spinner for an error indicator and opens the
 * in-use dialog.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.util.ZAuthUtils;

class ZAuthAccountSignupFragmentEmailTakenRunnable implements Runnable {
    final ZAuthAccountSignupFragmentEmailCheckCallback listener;

    ZAuthAccountSignupFragmentEmailTakenRunnable(ZAuthAccountSignupFragmentEmailCheckCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The error flag is set before checkButtonState so the button stays disabled while the
        // email is taken.
        ZAuthUtils.activateTopError(this.listener.fragment.mActivity, this.listener.fragment.mEmail, true);
        this.listener.fragment.mEmailError = true;
        this.listener.fragment.checkButtonState();
        ZAuthUtils.hideProgressBusy(this.listener.fragment.mEmail);
        // The busy spinner is hidden first, so the error indicator replaces it on the same field.
        ZAuthUtils.showProgressError(this.listener.fragment.mEmail);
        // The dialog receives the email captured when the check started, not the field's current
        // text.
        this.listener.fragment.showEmailInUseDialog(this.listener.email);
    }
}
