/*
 * Cancel listener for the logout confirmation dialog. On cancel it dismisses the dialog through
 * UiUtils, and only when the interface passed in is a Dialog instance.
 */
package com.meldelix.draw2;

import android.app.Dialog;
import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnCancelListener {
                @Override
                public void onCancel(DialogInterface dialog) 
                {
                        if (dialog instanceof Dialog)
                        {
                                UiUtils.dismissDialogSafely((Dialog)dialog);
                        }
                }
        final LogoutClickListener owner;
        LogoutCancelListener(final LogoutClickListener l)
        {
                owner = l;
        }
}
