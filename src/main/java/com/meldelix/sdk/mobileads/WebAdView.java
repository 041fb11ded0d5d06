package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

/**
 * JavaScript is enabled on purpose for ad creatives.
 */
@SuppressLint({"SetJavaScriptEnabled"})
class WebAdView extends WebView
{

  @TargetApi(17)
  private void enableMediaAutoplay(WebSettings paramWebSettings)
  {
    // Lets ad media play without a tap; this setting exists only from API 17.
    paramWebSettings.setMediaPlaybackRequiresUserGesture(false);
  }

  WebAdView(Context paramContext)
  {
    super(paramContext);
    // -16777216 is opaque black (0xFF000000).
    setBackgroundColor(-16777216);
    WebSettings localWebSettings = getSettings();
    localWebSettings.setJavaScriptEnabled(true);
    localWebSettings.setLoadWithOverviewMode(true);
    localWebSettings.setDomStorageEnabled(true);
    // Keeps WebView database storage in the app's private files directory.
    localWebSettings.setDatabasePath(new File(paramContext.getFilesDir(), "webview").getAbsolutePath());
    if (Build.VERSION.SDK_INT >= 17)
      enableMediaAutoplay(localWebSettings);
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
    // The base URL lets relative links and scripts in the HTML resolve.
    loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
  }
}
