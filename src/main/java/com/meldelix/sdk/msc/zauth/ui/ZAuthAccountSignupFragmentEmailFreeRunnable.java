/*
 * Applies an email check that found the address free. It runs from the view's queue on the UI
 * thread. It clears the field's error state and the fragment's mEmailError, lets the button
 * re-evaluate, closes popups, ends the busy spinner and resets the field background.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.util.ZAuthUtils;

class ZAuthAccountSignupFragmentEmailFreeRunnable implements Runnable {
    final ZAuthAccountSignupFragmentEmailCheckCallback listener;

    ZAuthAccountSignupFragmentEmailFreeRunnable(ZAuthAccountSignupFragmentEmailCheckCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Clearing the top error before checkButtonState lets the button re-enable from the fresh
        // flag.
        ZAuthUtils.activateTopError(this.listener.fragment.mActivity, this.listener.fragment.mEmail, false);
        this.listener.fragment.mEmailError = false;
        this.listener.fragment.checkButtonState();
        this.listener.fragment.dismissErrorPopupsIfShowing();
        ZAuthUtils.hideProgressBusy(this.listener.fragment.mEmail);
        this.listener.fragment.restEmailBackground();
    }
}
