/*
 * Shared base for creative adapters built on the Millennial SDK. It holds the app id and the local
 * targeting parameters, records timing fields, and builds the string map of request parameters for
 * each request from the line item. It extends the base validation with two checks: the SDK must be
 * present and the content must carry a vendor integration code. The visibility, hidden and
 * explicit-click hooks do nothing here.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.zap.model.LineItem;

public abstract class BaseMillennialCreativeAdapter extends BaseCreativeAdapter {
    private static final String LOG_TAG;
    protected String mAppId;
    /**
     * Set by loadAd as wall-clock milliseconds.
     */
    protected long mBeginLoadTime;
    protected long mBeginShowTime;
    /**
     * Starts false in the constructor.
     */
    protected boolean mIsPresenting;
    final AdTargetingParameters mLocalTargetingParams;
    protected long mShowTime;

    static {
        LOG_TAG = BaseMillennialCreativeAdapter.class.getSimpleName();
    }

    BaseMillennialCreativeAdapter(String appId, LineItem ad, AdTargetingParameters localTargetingParams, CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration config) {
        super(ad, delegate, reportService, config);
        this.mLocalTargetingParams = localTargetingParams;
        this.mIsPresenting = false;
        this.mAppId = appId;
    }

    @Override
    public void loadAd(Activity activity) {
        // Records only the load start time, so a subclass that overrides loadAd must call this to
        // get mBeginLoadTime set.
        this.mBeginLoadTime = System.currentTimeMillis();
    }

    /**
     * Each value is a string: the numeric creative and line item ids go through Long.toString, so
     * a creative id of 42 is sent as "42".
     */
    protected MillennialProxy$MillennialRequestProxy getRequestParams() {
        MillennialProxy$MillennialRequestProxy requestParams = new MillennialProxy$MillennialRequestProxy();
        requestParams.put(BaseMillennialCreativeAdapter$RequestParamKeys.AD_SLOT_NAME, this.mAd.getAdSlotName());
        requestParams.put(BaseMillennialCreativeAdapter$RequestParamKeys.APP_ID, this.mAppId);
        // The client version is a fixed literal and is not read from configuration.
        requestParams.put(BaseMillennialCreativeAdapter$RequestParamKeys.CLIENT_VERSION, "4.1.0");
        requestParams.put(BaseMillennialCreativeAdapter$RequestParamKeys.CREATIVE_ID, Long.toString(this.mAd.getCreativeId()));
        requestParams.put(BaseMillennialCreativeAdapter$RequestParamKeys.LINE_ITEM_ID, Long.toString(this.mAd.getLineItemId()));
        requestParams.put(BaseMillennialCreativeAdapter$RequestParamKeys.REQUEST_ID, this.mAd.getRequestId());
        return requestParams;
    }

    @Override
    public AdValidation validateAd() {
        // The Millennial checks run only after the base validation passes, so a base error message
        // is never overwritten.
        AdValidation adValidation = super.validateAd();
        if (adValidation.isValid()) {
            // A missing SDK returns at once, so the vendor integration code is not checked in that
            // case.
            if (!MillennialProxy$MillennialSdkProxy.hasMillennial()) {
                adValidation.errorMessage = "millennial sdk could not be found";
                return adValidation;
            } else if (TextUtils.isEmpty(this.mContent.getVic())) {
                adValidation.errorMessage = "millennial ad requires vendor integration code";
            }
        }
        return adValidation;
    }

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
