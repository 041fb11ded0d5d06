/*
 * Receives the turn service's games-list reply for SMMatchListModel. On failure it reports the
 * error and posts a false refresh. On success it starts a ZAsyncTask on the worker handler that
 * merges the reply into the model's items and caches their binaries. It then asks the user cache
 * for the users tied to those items. Only in that callback does it rebuild the lists, post a true
 * refresh and sync match turns for analytics.
 */
package com.meldelix.draw2.model.match;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.TurnService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handles the games-list response: failures refresh with false, successes sync the list off the
 * calling thread.
 */
class SMMatchListModelGamesListHandler
  extends APIClientResponseHandler<TurnService.GamesListResponse>
{
  final SMMatchListModel model;
  
  SMMatchListModelGamesListHandler(SMMatchListModel model, Class responseClass)
  {
    super(responseClass);
    this.model = model;
  }
  
  @Override
  public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
  {
    this.model.handleError(error, rawResponse);
    // A failure still posts a refresh, flagged false rather than true as on success.
    this.model.postRefresh(false);
  }
  
  @Override
  public void onSuccess(final TurnService.GamesListResponse response, Map<String, String> headers)
  {
    // The sync, binary caching and user lookup run on the app executor, not the callback thread.
    new ZAsyncTask<Void, Void, Void>()
    {
      @Override
      protected Void doInBackground(Void... params)
      {
        SMUserCacheModel userCache = SomethingApplication.getDataManager().getUserCacheModel();
        // Merging comes first so that cacheBinaries and itemEnumerator already see the items from
        // this reply.
        model.syncResultsWithItems(response);
        model.cacheBinaries();
        // The item set is copied into a new HashSet before the lookup; the lists are refreshed
        // only once the associated users come back.
        userCache.getAssociatedUsers(new HashSet(model.itemEnumerator()), new SMUserCacheModel.GetMultipleUserVOsCallback()
        {
          @Override
          public void completion(Set<SMUserVO> users)
          {
            // The lists are rebuilt before the refresh is posted, so refresh observers read the
            // new lists. The users set passed in is not read.
            model.refreshLists();
            model.postRefresh(true);
            AnalyticsTracker.getInstance().syncMatchTurns();
          }
        });
        return null;
      }
    }.execute(SomethingApplication.getWorkerHandler(), new Void[0]);
  }
}
