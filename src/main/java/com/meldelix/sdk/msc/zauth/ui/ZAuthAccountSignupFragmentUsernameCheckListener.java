/*
 * Receives the backend's username-availability answer for the signup fragment and hands it to a
 * Runnable posted on mView. A result goes to UsernameCheckResultRunnable with the whole
 * MscTaskResult. An error goes to UsernameCheckErrorRunnable with only its message text.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.Log;

/* Anonymous callback to check with backend if new username is available */
class ZAuthAccountSignupFragmentUsernameCheckListener implements MscResponseListener<Boolean> {
    final ZAuthAccountSignupFragment fragment;

    ZAuthAccountSignupFragmentUsernameCheckListener(ZAuthAccountSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(MscTaskResult<Boolean> result) {
        if (result != null) {
            // Logs the MscTaskResult object itself, not its Boolean value.
            Log.d(ZAuthAccountSignupFragment.TAG, "Username is NEW: " + result);
            // Posting to the view moves the UI update onto the main thread, since this callback
            // may arrive on another thread; a null result is dropped and leaves the spinner as it
            // was.
            this.fragment.mView.post(new ZAuthAccountSignupFragmentUsernameCheckResultRunnable(this, result));
        }
    }

    @Override
    public void onError(MscMeldelixError error) {
        // error is dereferenced without a check, so onError must never be called with null.
        String errorMessage = error.getMessage();

        Log.e(ZAuthAccountSignupFragment.TAG, "ERROR checking for username: " + errorMessage);
        // Only the message string is passed on, so the error runnable decides purely from that
        // text.
        this.fragment.mView.post(new ZAuthAccountSignupFragmentUsernameCheckErrorRunnable(this, errorMessage));
    }
}
