/*
 * Sets up a WebView to show ad HTML. JavaScript and DOM storage are on, the database path sits
 * under the app's files directory, and media can play without a tap. Scrolling, zoom and scroll
 * bars switch together, and markup is loaded from a string against a base URL.
 */
package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

@SuppressLint({"SetJavaScriptEnabled"})
class WebAdView extends WebView
{

  @TargetApi(17)
  private void enableMediaAutoplay(WebSettings settings)
  {
    settings.setMediaPlaybackRequiresUserGesture(false);
  }

  WebAdView(Context context)
  {
    super(context);
    // -16777216 is 0xFF000000, opaque black.
    setBackgroundColor(-16777216);
    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLoadWithOverviewMode(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabasePath(new File(context.getFilesDir(), "webview").getAbsolutePath());
    // setMediaPlaybackRequiresUserGesture exists from API 17, hence this check and the @TargetApi
    // method.
    if (Build.VERSION.SDK_INT >= 17)
      enableMediaAutoplay(settings);
  }

  void setScrollingEnabled(boolean enabled)
  {
    getSettings().setSupportZoom(enabled);
    setHorizontalScrollBarEnabled(enabled);
    setVerticalScrollBarEnabled(enabled);
    if (enabled)
    {
      setOnTouchListener(null);
      return;
    }
    // When disabled, move gestures are consumed by WebAdViewScrollBlockingTouchListener.
    setOnTouchListener(new WebAdViewScrollBlockingTouchListener(this));
  }

  void loadHTMLData(String baseUrl, String data)
  {
    loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
  }
}
