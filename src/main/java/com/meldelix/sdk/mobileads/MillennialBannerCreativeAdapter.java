/*
 * Picks the widest banner size that fits the screen when the adapter is built, loads an ad through
 * a Millennial ad-view proxy, and later places that view at the top centre of the given
 * AdContainer. Load results arrive through the request-listener callbacks, which pass success or
 * failure on to the delegate, and a tap is reported as a click. loadAd must run before showAd,
 * because showAd sizes and shows the proxy that loadAd creates.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.LineItem;

/**
 * MillennialBannerCreativeAdapter displays a Millennial ad in an in-line ad space. The typical operation is:
 * 1. Create a AdViewProxy for display
 * 2. Load the Ad
 * 3. Receive a requestCompleted
 * 4. Add AdViewProxy to the AdContainer.
 */
class MillennialBannerCreativeAdapter extends BaseMillennialCreativeAdapter
        implements MillennialProxy.MillennialRequestListener {
    private static final int BANNER_AD_WIDTH = 320;
    private static final int BANNER_AD_HEIGHT = 50;
    private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;
    private static final int IAB_LEADERBOARD_WIDTH = 728;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    private static final String LOG_TAG = MillennialBannerCreativeAdapter.class.getSimpleName();

    /**
     * Banner size in dp, chosen once in the constructor and converted to pixels only when showing.
     */
    private int mWidth;
    private int mHeight;
    private Context mContext;
    private MillennialProxy.MillennialAdViewProxy mBannerView;

    MillennialBannerCreativeAdapter(String apid, LineItem item, AdTargetingParameters targetingParameters,
            CreativeAdapterDelegate delegate,
            AdReportService reportService, AdConfiguration adConfiguration, Context c) {
        super(apid, item, targetingParameters, delegate, reportService, adConfiguration);
        mContext = c;
        mWidth = BANNER_AD_WIDTH;
        mHeight = BANNER_AD_HEIGHT;

        // The widest size is tried first, then the medium one, and the 320x50 default set above
        // stays if neither fits; mContext must already be assigned because canFit reads its
        // display metrics.
        if (canFit(IAB_LEADERBOARD_WIDTH)) {
            mWidth = IAB_LEADERBOARD_WIDTH;
            mHeight = IAB_LEADERBOARD_HEIGHT;
        } else if (canFit(MED_BANNER_WIDTH)) {
            mWidth = MED_BANNER_WIDTH;
            mHeight = MED_BANNER_HEIGHT;
        }
    }

    /**
     * Converts the dp width to pixels at the screen density and compares it with the screen width
     * in pixels; for example, at density 2.0 a 728 dp width becomes 1456 px, which does not fit a
     * 1080 px screen, while 480 dp becomes 960 px, which does.
     */
    private boolean canFit(int dpWidth) {
        int dWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth,
                mContext.getResources().getDisplayMetrics());
        int deviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        return deviceWidth >= dWidth;
    }

    @Override
    public void loadAd(Activity activity) {
        super.loadAd(activity);
        // The proxy is built on the activity, takes this adapter as its listener, the request
        // parameters, the apid from the content and a default id, and then starts the request.
        mBannerView = new MillennialProxy.MillennialAdViewProxy(activity);
        mBannerView.setListener(this);
        mBannerView.setMMRequest(getRequestParams());
        mBannerView.setApid(mContent.getVic());
        mBannerView.setId(MillennialProxy$MillennialSdkProxy.getDefaultAdId());
        mBannerView.getAd();
    }

    @Override
    public void showAd(AdContainer adContainer) {
        // Records, in milliseconds, when showing began, in a field inherited from the base
        // adapter.
        mBeginShowTime = System.currentTimeMillis();
        mBannerView.setWidth(mWidth);
        mBannerView.setHeight(mHeight);

        // The proxy gets the size in dp, but the layout params need pixels; at density 3.0, 320x50
        // dp becomes 960x150 px.
        int dWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mWidth,
                mContext.getResources().getDisplayMetrics());
        int dHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mHeight,
                mContext.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dWidth, dHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBannerView.setLayoutParams(lp);
        adContainer.showAd(mBannerView.getView());
    }

    @Override
    public void requestCompleted(MillennialProxy.MillennialAdProxy millennialAdProxy) {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "requestCompleted");
        }
        // Passes the successful load to the delegate, the step between loading and adding the view
        // to a container.
        mDelegate.onLoadedAd(this);
    }

    @Override
    public void requestFailed(MillennialProxy.MillennialAdProxy millennialAdProxy, Exception e) {
        if (AdLog.isEnabled()) {
            AdLog.e(LOG_TAG, "requestFailed", e);
        }
        // The exception's message becomes the failure reason and may be null.
        mDelegate.onFailedToLoadAd(this, e.getMessage());
    }

    @Override
    public void MMAdOverlayLaunched(MillennialProxy.MillennialAdProxy millennialAdProxy) {
    }

    @Override
    public void MMAdRequestIsCaching(MillennialProxy.MillennialAdProxy millennialAdProxy) {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "MMAdRequestIsCaching");
        }
    }

    @Override
    public void MMAdOverlayClosed(MillennialProxy.MillennialAdProxy millennialAdProxy) {

    }

    @Override
    public void onSingleTap(MillennialProxy.MillennialAdProxy m) {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "onSingleTap");
        }
        // The click is reported with a null URL.
        mReportService.reportClick(mAd, null);
    }
}
