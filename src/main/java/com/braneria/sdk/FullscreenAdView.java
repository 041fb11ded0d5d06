/*
 * Puts the ad's single web view into this layout, filling it, and gives it back on unlinkAd, so
 * the same web view can move from screen to screen.
 */
package com.braneria.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The screen of a fullscreen ad: the ad's web view, filling it.
 */
final class FullscreenAdView extends FrameLayout {
	private GSFullscreenAd ad;

	FullscreenAdView(Context context, GSFullscreenAd ad) {
		super(context);
		this.ad = ad;
		GSWebView webView = ad.getWebView();
		// A view can have only one parent, so the web view leaves its old one first; otherwise
		// addView would throw.
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Lets go of the ad and its web view, which outlive this screen.
	 */
	void unlinkAd() {
		if (ad != null) {
			removeView(ad.getWebView());
			ad = null;
		}
	}
}
