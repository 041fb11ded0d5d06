/*
 * Continues opening a new match once the user cache has been asked for the opponent. If the cache
 * now holds the opponent id, the model shows the match with the same activity and listener.
 * Otherwise a localized opponent-failure error toast is queued through the sync manager, and the
 * listener is told null.
 */
package com.meldelix.draw2.model.match;

import android.app.Activity;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.ErrorToast;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;

/**
 * Runs after a user lookup; it checks the cache again instead of trusting the passed user, since
 * user is never read.
 */
class SMMatchListModelNewMatchOpponentCallback
  implements SMUserCacheModel.GetUserVOCallback
{
  final SMMatchListModel model;
  final SMUserCacheModel userCache;
  final String opponentId;
  final SMMatchVO match;
  final Activity context;
  final SMMatchListModel$ShowMatchListener listener;
  
  SMMatchListModelNewMatchOpponentCallback(SMMatchListModel model, SMUserCacheModel userCache, String opponentId, SMMatchVO match, Activity context, SMMatchListModel$ShowMatchListener listener)
  {
    this.model = model;
    this.userCache = userCache;
    this.opponentId = opponentId;
    this.match = match;
    this.context = context;
    this.listener = listener;
  }
  
  @Override
  public void completion(SMUserVO user)
  {
    // The match opens only when the opponent's record is in the cache. A lookup that left the
    // cache empty for this id takes the error branch, whatever user was passed in.
    if (this.userCache.getCachedUser(this.opponentId) != null)
    {
      this.model.showMatch(this.context, this.match, this.listener);
    }
    else
    {
      // The toast stays up for 3500 ms, and the listener then gets null to end its progress state.
      SomethingApplication.getSyncManager().showNext(new ErrorToast(LanguageManager.getInstance().getStringById(R.string.package_matchlist, R.string.key_matchlist_opponent_failure)), 3500L);
      // The listener is optional, so a null listener skips the notification.
      if (this.listener != null) {
        this.listener.onComplete(null);
      }
    }
  }
}
