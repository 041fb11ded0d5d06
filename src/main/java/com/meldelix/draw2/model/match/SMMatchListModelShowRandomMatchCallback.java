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
  
  SMMatchListModelShowRandomMatchCallback(SMMatchListModel paramSMMatchListModel, boolean paramBoolean, Activity paramActivity, SMMatchListModel$ShowMatchListener paramShowMatchListener)
  {
    this.model = paramSMMatchListModel;
    this.suggested = paramBoolean;
    this.context = paramActivity;
    this.listener = paramShowMatchListener;
  }
  
  @Override
  public void onFailure(com.meldelix.draw2.net.Error paramError, String paramString)
  {
    SomethingApplication.getSyncManager().showNext(new ErrorToast(paramString), 3500L);
    if (this.listener != null) {
      this.listener.onComplete(null);
    }
  }
  
  @Override
  public void onSuccess(TurnService.RandomGameCreateResponse paramRandomGameCreateResponse, Map<String, String> paramMap)
  {
    int i;
    // i is 1 when the response is missing, has no game, or sets noGame to true; a null noGame
    // counts as false.
    if ((paramRandomGameCreateResponse == null) || (paramRandomGameCreateResponse.game == null) || ((paramRandomGameCreateResponse.noGame != null) && (paramRandomGameCreateResponse.noGame.booleanValue()))) {
      i = 1;
    } else {
      i = 0;
    }
    if (i == 0) {
      // "received" is logged only for a real server game, tagged "random_suggested" or "random" by
      // the suggested flag.
      AnalyticsTracker.getInstance().logCountEvent("game_creation", new String[] { this.suggested ? "random_suggested" : "random", "received" }, 1L);
    }
    SMMatchVO localSMMatchVO;
    if (paramRandomGameCreateResponse != null) {
      localSMMatchVO = paramRandomGameCreateResponse.game;
    } else {
      localSMMatchVO = null;
    }
    // no game from the server: fall back to a local random game
    if (localSMMatchVO == null) {
      localSMMatchVO = this.model.startRandomGame(this.suggested);
    }
    // showMatch already gets the listener, and onComplete is then called again here, so a listener
    // may be notified twice on success.
    this.model.showMatch(this.context, localSMMatchVO, this.listener);
    if (this.listener != null) {
      this.listener.onComplete(localSMMatchVO);
    }
  }
}
