/*
 * Background task that saves a loaded drawing to the device gallery. On the UI thread it first
 * shows a saving toast. On the worker it removes any earlier gallery entry for the feed item's
 * file, writes the bitmap there and inserts the file into the gallery. Back on the UI thread it
 * finishes the share dialog and shows either a done toast or an error toast.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.googleplay.free.R;

import java.io.File;

class SaveImageTask extends ZAsyncTask<Void, Void, Boolean>
{
    /**
     * Gives access to the share dialog activity, which supplies the feed item, the context and the
     * finish call.
     */
    final ShareDialogCallback callback;
    final Bitmap bitmap;
    
    SaveImageTask(ShareDialogCallback callback, Bitmap bitmap)
    {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    protected void onPreExecute()
    {
        String message = LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_saving);
        ShareDialogActivity.showToast(callback.activity, message);
    }
    
    @Override
    protected Boolean doInBackground(Void... args)
    {
        final File saveFile = ShareDialogActivity.getImageFileFor(ShareDialogActivity.getFeedItem(callback.activity));
        // The earlier gallery entry for this file is removed before the bitmap is rewritten to the
        // same path.
        ShareDialogActivity.deleteImageFromGallery((Context) callback.activity, saveFile);
        ShareDialogActivity.writeBitmap(bitmap, saveFile);
        // Success means only that a file path was resolved; the result of the write is not
        // checked.
        boolean success = (null == saveFile) == false;
        if (success)
        {
            // Insert image into users gallery...
            final Context context = callback.activity.getApplicationContext();
            // The feed item's meta word is used as the gallery entry's description.
            final String description = ShareDialogActivity.getFeedItem(callback.activity).getMetaWord();
            ShareDialogActivity.insertIntoGallery(context, description, saveFile);
        }
        return success;
    }
    
    @Override
    protected void onPostExecute(Boolean success)
    {
        // The activity is finished before either toast is built; the toasts use the application
        // context.
        super.onPostExecute(success);
        
        // Reset save dialog and show message to user...
        callback.activity.finish();
        
        Toast toast;
        if (!success)
        {
            // A failed save uses the ErrorToast styling with the localized error text, shown
            // through the sync manager.
            toast = ErrorToast.makeText(callback.activity.getApplicationContext(), LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_error), Toast.LENGTH_SHORT);
            SomethingApplication.getSyncManager().show(toast);
        }
        else
        {
            // Only a successful save is logged, keyed by the feed item's track key.
            AnalyticsTracker.getInstance().logFlowSimple("drawing", "save_to_roll", "sent", ShareDialogActivity.getFeedItem(callback.activity).getTrackKey());
            toast = Toast.makeText(callback.activity.getApplicationContext(), LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_done), Toast.LENGTH_SHORT);
            SomethingApplication.getSyncManager().show(toast);
            callback.activity.finish();
        }
    }
}
