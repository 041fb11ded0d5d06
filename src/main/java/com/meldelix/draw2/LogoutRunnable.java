/*
 * Final step of the logout chain, passed to AuthManager.logout. It asks the application to show
 * what's new and then finishes the profile fragment's activity.
 */
package com.meldelix.draw2;

import android.app.Activity;

import com.meldelix.draw2.app.SomethingApplication;

class LogoutRunnable implements Runnable {

                @Override
                public void run() 
                {
                        SomethingApplication.getInstance().showWhatsNew();
                        // Follows three owner references (confirm listener, click listener,
                        // fragment); getActivity can return null for a fragment that is no longer
                        // attached, hence the check.
                        Activity a = owner.owner.owner.getActivity();
                        if (a != null)
                        {
                                a.finish();
                        }
                }
                
        final LogoutConfirmListener owner;
        LogoutRunnable(final LogoutConfirmListener l)
        {
                owner = l;
        }
}
