/*
 * Click handler for the logout cell. It builds a localized confirmation dialog whose cancel,
 * negative and positive actions go to three separate listeners, and each of those listeners keeps
 * a reference back to this one. The positive path goes through LogoutConfirmListener and then
 * LogoutRunnable, which reaches the profile fragment by following those owner references.
 */
package com.meldelix.draw2;

import android.app.AlertDialog;
import android.view.View;

import com.meldelix.draw2.googleplay.free.R;

class LogoutClickListener implements View.OnClickListener 
{
        @Override
        public void onClick(final View view) 
        {
                final AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
                builder.setTitle(LanguageManager.getInstance().getStringById(R.string.package_account,
                                R.string.key_account_logout));
                builder.setMessage(LanguageManager.getInstance().getStringById(R.string.package_account,
                                R.string.key_account_confirm_logout_message));
                builder.setOnCancelListener(new LogoutCancelListener(this));
                builder.setNegativeButton(LanguageManager.getInstance().getStringById(R.string.package_app,
                                R.string.key_app_cancel), new LogoutDismissClickListener(this));
                builder.setPositiveButton(LanguageManager.getInstance().getStringById(R.string.package_account,
                                R.string.key_account_logout), new LogoutConfirmListener(this));
                // Kept on the fragment so onDestroy can dismiss it; each click replaces the
                // reference with a new dialog.
                owner.logoutDialog = builder.create();
                owner.logoutDialog.show();
        }
        final ProfileFragment2 owner;
        LogoutClickListener(final ProfileFragment2 f)
        {
                owner = f;
        }
}
