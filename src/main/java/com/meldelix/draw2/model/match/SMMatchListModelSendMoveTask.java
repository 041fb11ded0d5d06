/*
 * Runs on a background task to apply the outcome of a send-move service event to SMMatchListModel.
 * A successful event's JSON content is parsed into a match and merged through the data manager's
 * match list model. The merged match then has its sending flag cleared and is persisted, may log a
 * game-creation count, and may commit its last move's attachment to the cache registry. It posts a
 * refresh when it has moves. A failed event is traced back to its match through the opponent id
 * path parameter.
 */
package com.meldelix.draw2.model.match;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.event.service.SMServiceEventSendMove;
import com.meldelix.draw2.net.JsonHelper;

import java.util.List;

/**
 * Background task that applies the server's reply to a send-move request, either merging the
 * returned match or clearing the sending flag and reporting the error.
 */
class SMMatchListModelSendMoveTask
  extends ZAsyncTask<Void, Void, Void>
{
  final SMMatchListModel model;
  final SMServiceEventSendMove event;
  
  SMMatchListModelSendMoveTask(SMMatchListModel model, SMServiceEventSendMove event)
  {
    this.model = model;
    this.event = event;
  }
  
  @Override
  protected Void doInBackground(Void... params)
  {
    if (this.event.isSuccess())
    {
      SMMatchVO match = JsonHelper.fromJson(this.event.getContent(), SMMatchVO.class);
      // The returned instance replaces the parsed one, so every later step works on the match as
      // the manager stored it; a null result skips all of them.
      match = SomethingApplication.getDataManager().getMatchListModel().updateAndPersistMatch(match);
      if (match != null)
      {
        // The flag is cleared on the merged instance and that instance is persisted again, so the
        // stored copy keeps the cleared flag.
        match.setSending(false);
        this.model.persistItem(match);
        // Creation is counted only when the update version is exactly 1 and a method is set, so
        // later moves on the same match never log it again.
        if ((match.getUpdateVersion() == 1) && (match.getMethod() != null) && (!match.getMethod().isEmpty())) {
          AnalyticsTracker.getInstance().logCountEvent("game_creation", new String[] { match.getMethod(), "succeeded" }, 1L);
        }
        if ((match.getMoves() != null) && (match.getMoves().size() != 0))
        {
          // Invites skip attachment caching but still reach the refresh below.
          if (!match.isAnInvite())
          {
            // Only the last move's first attachment is cached; moves without attachment URLs cache
            // nothing.
            SMMoveModel lastMove = match.getMoves().get(match.getMoves().size() - 1);
            String attachmentUrl;
            if ((lastMove.attachmentUrls == null) || (lastMove.attachmentUrls.size() <= 0)) {
              attachmentUrl = null;
            } else {
              attachmentUrl = lastMove.attachmentUrls.get(0);
            }
            if (attachmentUrl != null) {
              // The temp file for that URL is committed under the match's player ids and its
              // current move count.
              SomethingApplication.getCacheRegistry().commitTempFile(attachmentUrl, match.getPlayerIds(), match.getMoveCount());
            }
          }
          // A refresh is posted only when the match has at least one move; a success with no moves
          // updates storage silently.
          this.model.postRefresh(true);
        }
      }
    }
    else
    {
      // On failure the match is found through the "opponentId" request parameter; without it
      // nothing is cleared, reported or refreshed.
      String opponentId = (String)this.event.getPathParams().get("opponentId");
      if (opponentId != null)
      {
        // The opponent id is expanded into the player-id list that getGame looks matches up by.
        List playerIds = this.model.getPlayerIdArray(opponentId);
        SMMatchVO match = this.model.getGame(playerIds);
        if (match != null) {
          // The flag is cleared only when a local match exists; handleError and the refresh run
          // even when none is found.
          match.setSending(false);
        }
        this.model.handleError(this.event.getError(), opponentId);
        this.model.postRefresh(true);
      }
    }
    return null;
  }
}
