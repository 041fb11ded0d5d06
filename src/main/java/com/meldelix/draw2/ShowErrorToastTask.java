/*
 * Runnable that shows a short, localized error toast using the share dialog's application context;
 * it is run on the UI thread when a bitmap load fails.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.widget.Toast;

import com.meldelix.draw2.googleplay.free.R;

class ShowErrorToastTask implements Runnable
{
    final ShareDialogCallback owner;
    
    ShowErrorToastTask(ShareDialogCallback callback)
    {
        this.owner = callback;
    }

    @Override
    public void run()
    {
        Context context = owner.activity.getApplicationContext();
        LanguageManager languageManager = LanguageManager.getInstance();
        int duration = Toast.LENGTH_SHORT;
        
        Toast toast = Toast.makeText(context, languageManager.getStringById(R.string.package_app, R.string.key_app_error), duration);
        // The toast is shown directly, not through the sync manager used elsewhere.
        toast.show();
    }
}
