/*
 * Click handler for the purchase dialog's cancel button: it calls onCancelled on the dialog's
 * listener when one is set, then dismisses the dialog.
 */
package com.meldelix.draw2;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {
    final PurchaseDialog dialog;

    CancelButtonListener(PurchaseDialog purchaseDialog) {
        this.dialog = purchaseDialog;
    }

    public void onClick(View view) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onCancelled();
        }
        this.dialog.dismiss();
    }
}
