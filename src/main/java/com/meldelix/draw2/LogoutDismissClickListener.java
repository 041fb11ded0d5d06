/*
 * Negative-button handler of the logout dialog. It only dismisses the dialog through UiUtils, and
 * only when the interface is a Dialog, so no logout happens on this path.
 */
package com.meldelix.draw2;

import android.app.Dialog;
import android.content.DialogInterface;

class LogoutDismissClickListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                        if (dialog instanceof Dialog)
                        {
                                UiUtils.dismissDialogSafely((Dialog)dialog);
                        }
                }
                
        final LogoutClickListener owner;
        LogoutDismissClickListener(final LogoutClickListener l)
        {
                owner = l;
        }
}
