package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.util.ZAuthUtils;

class ZAuthAccountSignupFragment$13$1 implements Runnable {
    final ZAuthAccountSignupFragmentClosure13 listener;

    ZAuthAccountSignupFragment$13$1(ZAuthAccountSignupFragmentClosure13 listener) {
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
