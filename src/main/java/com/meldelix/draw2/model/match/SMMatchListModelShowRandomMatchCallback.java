/*
 * Finishes a random-game request by showing a match. On failure the error body becomes an error
 * toast queued for 3500 ms, and the listener gets null. On success a real server game is counted
 * for analytics. The response's game is used, or, when it is absent, a local random game is
 * started through the model with the same suggested flag. The match is shown through the model
 * before the listener is told about it.
 */
package com.meldelix.draw2.model.match;

import android.app.Activity;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.ErrorToast;
import com.meldelix.draw2.net.TurnService;

import java.util.Map;

/**
 * Random-game callback that shows the server's match, or a locally started one when the server
 * sends none.
 */
class SMMatchListModelShowRandomMatchCallback
  implements SMMatchCreateRandomGameCallback
{
  final SMMatchListModel model;
  final boolean suggested;
  final Activity context;
  final SMMatchListModel$ShowMatchListener listener;
  
  SMMatchListModelShowRandomMatchCallback(SMMatchListModel model, boolean suggested, Activity context, SMMatchListModel$ShowMatchListener listener)
  {
    this.model = model;
    this.suggested = suggested;
    this.context = context;
    this.listener = listener;
  }
  
  @Override
  public void onFailure(com.meldelix.draw2.net.Error error, String errorBody)
  {
    // Only the text is shown and the error object is never read, so a failure reported with a null
    // error works the same way.
    SomethingApplication.getSyncManager().showNext(new ErrorToast(errorBody), 3500L);
    if (this.listener != null) {
      this.listener.onComplete(null);
    }
  }
  
  @Override
  public void onSuccess(TurnService.RandomGameCreateResponse response, Map<String, String> headers)
  {
    int i;
    // i is 1 when the response is missing, has no game, or sets noGame to true; a null noGame
    // counts as false.
    if ((response == null) || (response.game == null) || ((response.noGame != null) && (response.noGame.booleanValue()))) {
      i = 1;
    } else {
      i = 0;
    }
    if (i == 0) {
      // "received" is logged only for a real server game, tagged "random_suggested" or "random" by
      // the suggested flag.
      AnalyticsTracker.getInstance().logCountEvent("game_creation", new String[] { this.suggested ? "random_suggested" : "random", "received" }, 1L);
    }
    SMMatchVO match;
    // A response with noGame true but a game set still uses that game here; only a null game leads
    // to the local fallback, although no "received" count is logged for it.
    if (response != null) {
      match = response.game;
    } else {
      match = null;
    }
    // no game from the server: fall back to a local random game
    if (match == null) {
      // startRandomGame gets the same suggested flag that chose the analytics tag.
      match = this.model.startRandomGame(this.suggested);
    }
    // showMatch already gets the listener, and onComplete is then called again here, so a listener
    // may be notified twice on success.
    this.model.showMatch(this.context, match, this.listener);
    if (this.listener != null) {
      this.listener.onComplete(match);
    }
  }
}
