/*
 * Click listener for the redeem code screen. It logs a non-empty code to analytics, then asks for
 * confirmation.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.settings.EnterCodeActivity;

/**
 * Submits a redeem code after the user confirms in a dialog.
 */
public class RedeemCodeSubmitClickListener implements View.OnClickListener {
    final EnterCodeActivity activity;
    
    public RedeemCodeSubmitClickListener(EnterCodeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // The field is read at click time, so the code logged is what the user typed last.
        String code = EnterCodeActivity.getCodeField(activity).getEditableText().toString();
        // An empty code does nothing. The code is logged before the dialog, so cancelled
        // submissions are logged too.
        if (code != null && code.length() != 0) {
            AnalyticsTracker.getInstance().logCountEvent("flows", new String[]{"redemption", "submit", code}, -1L);
            // The confirm listener receives this listener, so it reaches the activity through the
            // activity field.
            ShopActionProvider.showDialog(activity, new RedeemConfirmListener(this));
        }
    }
}
