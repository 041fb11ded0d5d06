/*
 * Positive-button handler of the logout dialog. It sets the progress message when the activity is
 * a LoadingView, then asks AuthManager to log out, passing a LogoutRunnable to run afterwards.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.googleplay.free.R;

class LogoutConfirmListener implements DialogInterface.OnClickListener 
{
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        // owner.owner is the profile fragment, reached through the
                        // LogoutClickListener that created this listener.
                        if (owner.owner.getActivity() instanceof LoadingView)
                        {
                                ((LoadingView)(owner.owner.getActivity())).setProgressMessage(LanguageManager.getInstance().getStringById(R.string.package_account,
                                                R.string.key_account_logout));
                        }
                        AuthManager.getInstance().logout(new LogoutRunnable(this));
                }
        
        final LogoutClickListener owner;
        LogoutConfirmListener(final LogoutClickListener l)
        {
                owner = l;
        }
}
