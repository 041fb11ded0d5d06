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
class SMMatchListModelClosure
  extends ZAsyncTask<Void, Void, Void>
{
  final SMMatchListModel model;
  final SMServiceEventSendMove event;
  
  SMMatchListModelClosure(SMMatchListModel paramSMMatchListModel, SMServiceEventSendMove paramSMServiceEventSendMove)
  {
    this.model = paramSMMatchListModel;
    this.event = paramSMServiceEventSendMove;
  }
  
  @Override
  protected Void doInBackground(Void... paramVarArgs)
  {
    if (this.event.isSuccess())
    {
      SMMatchVO localSMMatchVO = (SMMatchVO)JsonHelper.fromJson(this.event.getContent(), SMMatchVO.class);
      // The returned instance replaces the parsed one, so every later step works on the match as
      // the manager stored it; a null result skips all of them.
      localSMMatchVO = SomethingApplication.getDataManager().getMatchListModel().updateAndPersistMatch(localSMMatchVO);
      if (localSMMatchVO != null)
      {
        localSMMatchVO.setSending(false);
        this.model.persistItem(localSMMatchVO);
        // Creation is counted only when the update version is exactly 1 and a method is set, so
        // later moves on the same match never log it again.
        if ((localSMMatchVO.getUpdateVersion() == 1) && (localSMMatchVO.getMethod() != null) && (!localSMMatchVO.getMethod().isEmpty())) {
          AnalyticsTracker.getInstance().logCountEvent("game_creation", new String[] { localSMMatchVO.getMethod(), "succeeded" }, 1L);
        }
        if ((localSMMatchVO.getMoves() != null) && (localSMMatchVO.getMoves().size() != 0))
        {
          if (!localSMMatchVO.isAnInvite())
          {
            // Only the last move's first attachment is cached; moves without attachment URLs cache
            // nothing.
            SMMoveModel localSMMoveModel = (SMMoveModel)localSMMatchVO.getMoves().get(localSMMatchVO.getMoves().size() - 1);
            String localString;
            if ((localSMMoveModel.attachmentUrls == null) || (localSMMoveModel.attachmentUrls.size() <= 0)) {
              localString = null;
            } else {
              localString = (String)localSMMoveModel.attachmentUrls.get(0);
            }
            if (localString != null) {
              SomethingApplication.getCacheRegistry().commitTempFile(localString, localSMMatchVO.getPlayerIds(), localSMMatchVO.getMoveCount());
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
      String localString = (String)this.event.getPathParams().get("opponentId");
      if (localString != null)
      {
        List localList = this.model.getPlayerIdArray(localString);
        SMMatchVO localSMMatchVO = this.model.getGame(localList);
        if (localSMMatchVO != null) {
          localSMMatchVO.setSending(false);
        }
        this.model.handleError(this.event.getError(), localString);
        this.model.postRefresh(true);
      }
    }
    return null;
  }
}
