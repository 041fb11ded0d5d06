package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.view.View;

/**
 * Adapts a BannerView to AdContainer; banners have no close button or overlays, so those calls do
 * nothing.
 */
class BannerViewProxy implements AdContainer {
    private BannerView mBannerView;

    BannerViewProxy(BannerView bannerView) {
        mBannerView = bannerView;
    }

    @Override
    public void showAd(View adView) {
        mBannerView.showAd(adView);
    }

    @Override
    public void showCloseButton() {
        // intentional to be empty
    }

    @Override
    public void hideCloseButton() {
        // intentional to be empty
    }

    @Override
    public Activity getContext() {
        // Assumes the banner was created with an Activity context; any other context type throws
        // ClassCastException here.
        return (Activity) mBannerView.getContext();
    }

    @Override
    public void showAdOverlay(View adView) {
        // intentional to be empty
    }

    @Override
    public void showAdOverlayCentred(View adView) {
        // intentional to be empty
    }

    @Override
    public void closeAd() {
        // intentional to be empty
    }

    @Override
    public void hideOverlay(View adView) {
        // intentional to be empty
    }
}
