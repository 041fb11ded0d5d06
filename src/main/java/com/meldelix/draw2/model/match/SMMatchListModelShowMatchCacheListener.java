/*
 * Waits for a match's binaries to finish caching before opening it. On success it makes the match
 * the model's current match, opens GameActivity with a "match/<id>" path, and hands the match to
 * the listener. On failure nothing opens, and the listener, if set, gets null.
 */
package com.meldelix.draw2.model.match;

import android.app.Activity;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.BinaryCacheListener;

import java.util.Locale;

/**
 * Binary-cache listener that opens the game screen only after the match's binaries are cached.
 */
class SMMatchListModelShowMatchCacheListener
  implements BinaryCacheListener
{
  final SMMatchListModel model;
  final SMMatchVO match;
  final Activity context;
  final SMMatchListModel$ShowMatchListener listener;
  
  SMMatchListModelShowMatchCacheListener(SMMatchListModel model, SMMatchVO match, Activity context, SMMatchListModel$ShowMatchListener listener)
  {
    this.model = model;
    this.match = match;
    this.context = context;
    this.listener = listener;
  }
  
  @Override
  public void onFailure()
  {
    if (this.listener != null) {
      // A listener gets null on failure, so it must treat null as "no match shown".
      this.listener.onComplete(null);
    }
  }
  
  @Override
  public void onSuccess()
  {
    // The current match is already set in the model when showGame is called.
    this.model.setCurrentMatch(this.match);
    // Locale.ENGLISH keeps the "match/<id>" path free of locale-specific formatting.
    GameActivity.showGame(this.context, String.format(Locale.ENGLISH, "match/%s", new Object[] { this.match.getMatchId() }));
    if (this.listener != null) {
      this.listener.onComplete(this.match);
    }
  }
}
