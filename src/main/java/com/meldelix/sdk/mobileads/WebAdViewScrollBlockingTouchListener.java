/*
 * Filters touches on a web ad view by action type alone, and keeps a reference to the WebAdView it
 * was made for.
 */
package com.meldelix.sdk.mobileads;

import android.view.MotionEvent;
import android.view.View;

// Swallows move events so the ad view can't be scrolled.
class WebAdViewScrollBlockingTouchListener
    implements View.OnTouchListener
{
  final WebAdView outer;

  WebAdViewScrollBlockingTouchListener(WebAdView adView)
  {
    this.outer = adView;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    // Returning true consumes a move, while taps and other events still reach the WebView.
    return event.getAction() == MotionEvent.ACTION_MOVE;
  }
}
