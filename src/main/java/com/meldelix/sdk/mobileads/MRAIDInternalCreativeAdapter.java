package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.mraid.MRAIDWebView;

/**
 * A CreativeAdapter which has access to our internal features (through
 * MRAIDWebView).
 */
public class MRAIDInternalCreativeAdapter extends MRAIDCreativeAdapter {
    /**
     * Stays null when the constructor without a FacebookDelegate is used.
     */
    private FacebookDelegate mFacebookDelegate = null;

    MRAIDInternalCreativeAdapter(LineItem item, MRAIDWebView.PlacementType placementType,
            CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration adConfiguration) {
        super(item, placementType, delegate, reportService, adConfiguration);
    }

    MRAIDInternalCreativeAdapter(LineItem item, MRAIDWebView.PlacementType placementType,
            CreativeAdapterDelegate delegate, FacebookDelegate facebookDelegate, AdReportService reportService,
            AdConfiguration adConfiguration) {
        super(item, placementType, delegate, reportService, adConfiguration);
        // With a non-null delegate, MRAIDSupportedFeatures reports FacebookSDK support and request
        // dialogs are forwarded.
        mFacebookDelegate = facebookDelegate;
    }

    /**
     * Returns the FacebookDelegate given at construction, if any.
     */
    @Override
    protected FacebookDelegate getFacebookDelegate() {
        return mFacebookDelegate;
    }

    /**
     * The MRAIDInternalCreativeAdapter is a special adapter that attaches to
     * MRAIDInternal and supports all of the internal commands such as
     * showRequestFacebookDialog.
     *
     * @return true
     */
    @Override
    protected boolean supportsInternalFeatures() {
        // This enables MRAID internal commands on every web view the base adapter creates.
        return true;
    }
}
