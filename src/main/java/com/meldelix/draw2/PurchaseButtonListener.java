/*
 * Click handler for the purchase button: it passes the dialog's product to onProductSelected when
 * a listener is set, then dismisses the dialog.
 */
package com.meldelix.draw2;

import android.view.View;

class PurchaseButtonListener implements View.OnClickListener {
    final PurchaseDialog dialog;

    PurchaseButtonListener(PurchaseDialog purchaseDialog) {
        this.dialog = purchaseDialog;
    }

    public void onClick(View view) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onProductSelected(this.dialog.product);
        }
        this.dialog.dismiss();
    }
}
