package com.meldelix.sdk.mobileads;

import android.view.MotionEvent;
import android.view.View;

// Swallows move events so the ad view can't be scrolled.
class WebAdViewScrollBlockingTouchListener
    implements View.OnTouchListener
{
  final WebAdView outer;

  WebAdViewScrollBlockingTouchListener(WebAdView paramWebAdView)
  {
    this.outer = paramWebAdView;
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Returning true consumes a move, while taps and other events still reach the WebView.
    return paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE;
  }
}
