/*
 * Waits about a second on a background thread, then, if the task was not cancelled, asks the
 * fragment on the UI thread to check whether the entered username or email already exists.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.AsyncTask;

/* Async task used to wait for a seconds worth of text change events */
class ZAuthAccountSignupFragment$CheckTask extends AsyncTask<String, Void, Boolean> {
    final ZAuthAccountSignupFragment fragment;
    /**
     * True selects the username check, false the email check.
     */
    boolean mUsernameCheck = false;

    public ZAuthAccountSignupFragment$CheckTask(ZAuthAccountSignupFragment fragment, boolean cb) {
        this.fragment = fragment;
        this.mUsernameCheck = cb;
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        try {
            Thread.sleep(1000);// Sleep for a second.
            // Cancellation during the sleep, or an exception from it, yields false, so
            // onPostExecute runs no check.
            if (!isCancelled()) {
                return Boolean.valueOf(true);
            }
        } catch (Exception e) {
        }
        return Boolean.valueOf(false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null && result.booleanValue()) {
            if (this.mUsernameCheck) {
                this.fragment.checkIfUsernameExists();
            } else {
                this.fragment.checkIfEmailExists();
            }
        }
    }
}
