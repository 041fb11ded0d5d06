/*
 * Bitmap callback for the share dialog; a loaded bitmap starts the save task, and a failed load
 * shows an error toast on the UI thread.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.os.Handler;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;

public class ShareDialogCallback implements BitmapCallback
{
    final ShareDialogActivity activity;

    public ShareDialogCallback(ShareDialogActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String referenceUri)
    {
        Void[] args = new Void[0];
        Handler workerhandler = SomethingApplication.getWorkerHandler();
        Handler handler = new Handler(activity.getMainLooper());
        // The save task does its work on the app's worker handler and delivers its results on a
        // handler bound to the activity's main looper.
        new SaveImageTask(this, bitmap).execute(workerhandler, handler, args);
    }

    @Override
    public void onBitmapFailed(String referenceUri)
    {
        // Load failures can arrive off the UI thread, so the toast is posted with runOnUiThread.
        activity.runOnUiThread(new ShowErrorToastTask(this));
    }

    @Override
    public boolean wantsThumbnail()
    {
        // Returns false, so the callback does not ask for a thumbnail.
        return false;
    }
}
