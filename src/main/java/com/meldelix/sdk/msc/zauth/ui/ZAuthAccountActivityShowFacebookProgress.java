/*
 * Puts the loading label on a given progress dialog and shows it. Dialog show must run on the UI
 * thread.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.app.ProgressDialog;

import com.meldelix.sdk.wfn.manager.R;

/**
 * Shows the progress dialog of a Facebook login.
 */
class ZAuthAccountActivityShowFacebookProgress implements Runnable
{
    final ZAuthAccountActivity activity;
    final ProgressDialog progressDialog;

    ZAuthAccountActivityShowFacebookProgress(ZAuthAccountActivity activity, ProgressDialog progressDialog)
    {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run()
    {
        // The message is set before show, so the dialog first appears with the loading text
        // already in place.
        progressDialog.setMessage(activity.getString(R.string.zauth_splash_screen_label_loading));
        progressDialog.show();
    }
}
