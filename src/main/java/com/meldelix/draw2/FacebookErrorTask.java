/*
 * Runnable that reports a Facebook error by looking up a localized message and handing an error
 * toast to the app's sync manager.
 */
package com.meldelix.draw2;

import android.widget.Toast;

import com.meldelix.draw2.activity.SMFacebookActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

public class FacebookErrorTask implements Runnable
{
    final SMFacebookActivity activity;
    
    public FacebookErrorTask(SMFacebookActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        String msg = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_facebook_error_2_message);
        Toast toast = new ErrorToast(msg);
        // The toast is queued through the sync manager, with a value of 3500 passed alongside it,
        // instead of being shown here.
        SomethingApplication.getSyncManager().enqueue(toast, 3500L);
    }
}
