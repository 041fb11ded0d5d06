package com.meldelix.draw2.model.match;

import com.meldelix.draw2.net.APIClientResponseHandler;

import java.util.List;
import java.util.Map;

/**
 * Handles a create-game reply given as a raw map, making a local item for its "playerIds" when
 * none exists.
 */
class SMMatchListModelRecoverGameHandler
  extends APIClientResponseHandler<Map<String, Object>>
{
  final SMMatchListModel model;
  final String opponentId;
  
  SMMatchListModelRecoverGameHandler(SMMatchListModel paramSMMatchListModel, String paramString)
  {
    this.model = paramSMMatchListModel;
    this.opponentId = paramString;
  }
  
  @Override
  public void onFailure(com.meldelix.draw2.net.Error paramError, String paramString)
  {
    this.model.handleError(paramError, this.opponentId);
  }
  
  @Override
  public void onSuccess(Map<String, Object> paramMap, Map<String, String> paramMap1)
  {
    // The "playerIds" value is cast to List without a check; a different type there throws
    // ClassCastException.
    List localList = (List)paramMap.get("playerIds");
    // An existing game with these players is reused, so a repeated reply never adds a duplicate
    // item.
    if (this.model.getGame(localList) == null)
    {
      SMMatchVO localSMMatchVO = SMMatchVO.emptyGameWithPlayers(localList, this.model.userId);
      this.model.addItem(localSMMatchVO);
    }
    this.model.updateAndPersistMatch(paramMap);
    this.model.postRefresh(true);
  }
}
