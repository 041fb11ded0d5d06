/*
 * Dialog callback for a redeem code. Confirming submits the code from the click listener's
 * activity, and cancelling does nothing. Only the cancel label is supplied, taken from the
 * localized strings.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.settings.EnterCodeActivity;

class RedeemConfirmListener implements ShopDialogCallback {
    final RedeemCodeSubmitClickListener clickListener;
    
    RedeemConfirmListener(RedeemCodeSubmitClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    @Override
    public void onCancelled() {
    }
    
    @Override
    public void onConfirmed() {
        EnterCodeActivity.submitCode(clickListener.activity);
    }
    
    @Override
    public String getConfirmText() {
        return null;
    }
    
    @Override
    public String getCancelText() {
        return LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_cancel);
    }
}
