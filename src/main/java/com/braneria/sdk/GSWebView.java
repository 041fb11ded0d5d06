/*
 * A web view with scripts turned on, plus a helper that runs script text, passed as is, in the
 * loaded page through a javascript: url.
 */
package com.braneria.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The web view a fullscreen ad runs in; the SDK talks to the ad's script through it.
 */
@SuppressLint("ViewConstructor")
final class GSWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	GSWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}

	void execJavascript(String script) {
		loadUrl("javascript:" + script);
	}
}
