/*
 * Wraps another MscResponseListener. Each outcome first closes the progress dialog, then forwards
 * the same result or error unchanged to the wrapped callback.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.app.ProgressDialog;

import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;

/**
 * Closes the progress dialog of a Facebook login and passes the outcome on.
 */
class ZAuthAccountActivityFacebookConnectListener implements MscResponseListener<String>
{
    final ZAuthAccountActivity activity;
    /**
     * May be null, in which case no dialog is closed.
     */
    final ProgressDialog progressDialog;
    final MscResponseListener<String> callback;

    ZAuthAccountActivityFacebookConnectListener(ZAuthAccountActivity activity, ProgressDialog progressDialog, MscResponseListener<String> callback)
    {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    private void dismiss()
    {
        if (progressDialog != null)
        {
            // Dismissing goes through runOnUiThread because the response may arrive on another
            // thread, and dialogs must be touched on the UI thread.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onSuccess(MscTaskResult<String> result)
    {
        dismiss();
        // When this runs off the UI thread, the dismiss is only queued, so the callback may run
        // before the dialog is gone.
        callback.onSuccess(result);
    }

    @Override
    public void onError(MscMeldelixError error)
    {
        dismiss();
        callback.onError(error);
    }
}
