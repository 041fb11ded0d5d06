package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.wfn.manager.R;

class ZAuthAccountSignupFragmentEmailCheckCallback implements ZAuthCallback<Boolean> {
    final ZAuthAccountSignupFragment fragment;
    final String email;

    ZAuthAccountSignupFragmentEmailCheckCallback(ZAuthAccountSignupFragment fragment, String str) {
        this.fragment = fragment;
        this.email = str;
    }

    @Override
    public void onSuccess(Boolean isNew) {
        // A null isNew would throw on unboxing; true means the address is free, false means it is
        // taken.
        if (isNew.booleanValue()) {
            Log.d(ZAuthAccountSignupFragment.TAG, "Email is NEW: " + isNew);
            this.fragment.mView.post(new ZAuthAccountSignupFragmentEmailFreeRunnable(this));
            return;
        }
        Log.e(ZAuthAccountSignupFragment.TAG, "ERROR email is taken: " + isNew);
        this.fragment.mView.post(new ZAuthAccountSignupFragmentEmailTakenRunnable(this));
    }

    @Override
    public void onError(ZAuthErrors error, String userFacingMessage) {
        // Only a missing network produces a tooltip; any other error is treated as a free address,
        // as the username check treats its unknown errors, so sign-up is not left disabled.
        if (error == ZAuthErrors.NoActiveNetworkError) {
            this.fragment.showErrorTooltip(R.string.zauth_label_network_error, R.string.zauth_label_network_error_text);
        } else {
            this.fragment.mView.post(new ZAuthAccountSignupFragmentEmailFreeRunnable(this));
        }
    }
}
