/*
 * Button handler for the cancel confirmation dialog. It first reports the cancel with the ad time
 * given at construction, then calls onAdVisible on the controller's creative adapter.
 */
package com.meldelix.sdk.mobileads;

import android.content.DialogInterface;

/**
 * Click listener for the cancel dialog: reports the cancel with the time already spent in the ad,
 * then tells the creative adapter the ad is visible again.
 */
class BaseInterstitialControllerConfirmDismissResumeListener implements DialogInterface.OnClickListener {
    final BaseInterstitialController controller;
    /**
     * Fixed when the listener is built, so time spent while the dialog is open is not counted.
     */
    final long durationInAd;

    BaseInterstitialControllerConfirmDismissResumeListener(BaseInterstitialController baseInterstitialController, long durationInAd) {
        this.controller = baseInterstitialController;
        this.durationInAd = durationInAd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The false flag is passed as is; its meaning is defined by the report service.
        this.controller.getReportService().reportActivityCancelDialog(this.controller.mAdResult.ad, this.durationInAd, false);
        // The dialog and which arguments are ignored, so any button wired to this listener behaves
        // the same way.
        this.controller.mCreativeAdapter.onAdVisible();
    }
}
