/*
 * Runnable that dismisses the Facebook activity's progress dialog through the UI helper's
 * dismissDialogSafely call.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.SMFacebookActivity;

public class FacebookSessionTask implements Runnable
{
    final SMFacebookActivity activity;
    
    public FacebookSessionTask(SMFacebookActivity activity){
        this.activity = activity;
    }

    @Override
    public void run()
    {
        UiUtils.dismissDialogSafely(SMFacebookActivity.getProgressDialog(activity));
    }
}
