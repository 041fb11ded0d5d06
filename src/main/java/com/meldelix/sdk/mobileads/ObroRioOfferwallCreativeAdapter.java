/*
 * Creative adapter for the ObroRio offerwall. Validation additionally requires a vendor
 * integration code and a third party user id in the content. loadAd builds the offerwall view, and
 * showAd places it in the container once it exists. The view answers through the delegate methods
 * here, and destroyAd drops the view before the base cleanup.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.resource.ZAPConstants;
import com.obrorio.android.ObroRioOfferwallView;

/**
 * Shows the ObroRio offerwall of the content's vendor integration code for the content's third
 * party user id. The wall is loaded once its first page has finished, and its Done button asks to
 * close the ad.
 */
class ObroRioOfferwallCreativeAdapter extends BaseCreativeAdapter implements ObroRioOfferwallView.ObroRioOfferwallViewDelegate {

    private final String mAppId;
    private ObroRioOfferwallView mOfferwallView;

    ObroRioOfferwallCreativeAdapter(String appId, LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration configuration) {
        super(lineItem, delegate, reportService, configuration);
        mAppId = appId;
    }

    @Override
    public AdValidation validateAd() {
        AdValidation validation = super.validateAd();
        // The extra checks run only when base validation passed, so the base error message is
        // kept. Only the first missing field is reported.
        if (validation.isValid()) {
            if (TextUtils.isEmpty(mContent.getVic())) {
                validation.errorMessage = "obrorio offerwall id is missing";
            } else if (TextUtils.isEmpty(mContent.get3pUserId())) {
                validation.errorMessage = "obrorio user id is missing";
            }
        }
        return validation;
    }

    @Override
    public void loadAd(Activity activity) {
        // The view receives the client version, both content ids, the app id and this adapter as
        // its delegate.
        mOfferwallView = new ObroRioOfferwallView(ZAPConstants.ClientVersion, mContent.getVic(), mContent.get3pUserId(), mAppId, activity, this);
    }

    @Override
    public void showAd(AdContainer container) {
        mContainer = container;
        // If loadAd has not run, or destroyAd has cleared the view, the container is stored but
        // nothing is shown.
        if (mOfferwallView != null) {
            mContainer.showAd(mOfferwallView);
        }
    }

    @Override
    public void destroyAd() {
        mOfferwallView = null;
        super.destroyAd();
    }

    @Override
    public void onLoaded() {
        if (mDelegate != null) {
            mDelegate.onLoadedAd(this);
        }
    }

    @Override
    public void onClosed() {
        requestClose();
    }

    /**
     * Visibility changes and explicit clicks are ignored for this creative.
     */
    @Override
    public void onAdVisible() {
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void doExplicitClick() {
    }
}
