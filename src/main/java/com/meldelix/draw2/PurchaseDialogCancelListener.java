/*
 * Cancel handler for the purchase dialog: when the dialog is cancelled, it calls onCancelled on
 * the dialog's listener if one is set.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

class PurchaseDialogCancelListener implements DialogInterface.OnCancelListener {
    final PurchaseDialog dialog;

    PurchaseDialogCancelListener(PurchaseDialog purchaseDialog) {
        this.dialog = purchaseDialog;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onCancelled();
        }
    }
}
