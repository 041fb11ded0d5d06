/*
 * Shows an offer-wall web page for the currency type passed in the launching intent.
 * SMAdManager.buildObrorioUrl turns the type into a URL, which loads in a WebView with JavaScript
 * on and the page fitted to the screen width. A progress display with a cancel listener bound to
 * this screen appears before loading, and the chrome and page clients also get this screen.
 */
package com.meldelix.draw2.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.ObrorioCancelListener;
import com.meldelix.draw2.ObrorioChromeClient;
import com.meldelix.draw2.ObrorioWebViewClient;
import com.meldelix.draw2.googleplay.free.R;

public class ObrorioOfferWall extends BaseActivity
{
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The result is set up front, so any exit of this screen reports RESULT_OK; Android takes
		// the result when the screen finishes, before onDestroy runs.
		setResult(Activity.RESULT_OK);
		setContentView(R.layout.obrorio_offer_wall);
		Bundle extras = getIntent().getExtras();
		final String currencyType = extras.getString("currencyType");
		// Without a currency type no URL is built and the screen closes at once, leaving webView
		// null, which onBackPressed checks for.
		if (currencyType == null) {
			finish();
			return;
		}
		webView = (WebView)findViewById(R.id.obrorio_offer_wall_webview);
		String url = SMAdManager.buildObrorioUrl(getApplicationContext(), currencyType);
		showProgress(null, new ObrorioCancelListener(this));
		webView.setWebChromeClient(new ObrorioChromeClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new ObrorioWebViewClient(this));
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and leaves the screen only when there is
		// nothing to go back to.
		if (webView != null && webView.canGoBack()) webView.goBack();
		else super.onBackPressed();
	}

	@Override
	protected String getScreenTitle()
	{
		return null;
	}
}
