package com.meldelix.draw2;

import com.meldelix.api.Track$TrackListener;

/**
 * Listener that ignores every result from Track.
 */
class NoOpTrackListener
  implements Track$TrackListener
{
  final AnalyticsTracker tracker;

  NoOpTrackListener(AnalyticsTracker paramAnalyticsTracker)
  {
    this.tracker = paramAnalyticsTracker;
  }

  /**
   * Success callback; ignored.
   */
  @Override
  public void onSuccess(String paramString1, String paramString2)
  {
  }

  /**
   * Error callback; ignored, so failures go unlogged.
   */
  @Override
  public void onError(String paramString1, int paramInt, String paramString2)
  {
  }
}
