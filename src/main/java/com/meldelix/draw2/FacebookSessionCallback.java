/*
 * Facebook session status callback that turns each session change into a grant or a denial on the
 * Facebook activity's shared static callback. It then clears that callback, so each request gets
 * one answer.
 */
package com.meldelix.draw2;

import com.facebook.Session;
import com.facebook.SessionState;
import com.meldelix.draw2.activity.SMFacebookActivity;

public class FacebookSessionCallback implements Session.StatusCallback
{
    final SMFacebookActivity activity;
    
    public FacebookSessionCallback(SMFacebookActivity activity)
    {
        this.activity = activity;
    }
        
    @Override
    public void call(Session session, SessionState state, Exception exception)
    {   
        // Success needs no exception and the publish_stream permission.
        if(exception == null && session.getPermissions().contains("publish_stream"))
        {
            // The shared callback may already be null, so both branches check it before calling.
            if(SMFacebookActivity.getCallback() != null)
            {
                SMFacebookActivity.getCallback().onGranted();
            }
        }
        else
        {
            // Any exception, or a session without publish_stream, counts as failure. The login
            // failure is posted to the activity before listeners hear onDenied.
            SMFacebookActivity.postLoginFailure(activity, activity);
            
            if(SMFacebookActivity.getCallback() != null)
            {
                SMFacebookActivity.getCallback().onDenied();
            }
        }

        // Reset global callback...
        SMFacebookActivity.setCallbackAndGet(null);
    }

}
