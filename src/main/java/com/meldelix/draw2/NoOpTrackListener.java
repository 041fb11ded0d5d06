/*
 * Receives Track's success and error callbacks and ignores both; it stores the tracker reference
 * but never reads it.
 */
package com.meldelix.draw2;

import com.meldelix.api.Track$TrackListener;

class NoOpTrackListener
  implements Track$TrackListener
{
  final AnalyticsTracker tracker;

  NoOpTrackListener(AnalyticsTracker tracker)
  {
    this.tracker = tracker;
  }

  @Override
  public void onSuccess(String method, String result)
  {
  }

  @Override
  public void onError(String method, int errorCode, String errorMessage)
  {
  }
}
