/*
 * Applies a create-game reply, delivered as an untyped map, to SMMatchListModel. On success it
 * makes sure a local match exists for the reply's player ids, then merges and persists the reply
 * and posts a true refresh. On failure it passes the error to the model with the opponent id this
 * handler was built for.
 */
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
  
  SMMatchListModelRecoverGameHandler(SMMatchListModel model, String opponentId)
  {
    // No response class is handed to the superclass, unlike the typed handlers.
    this.model = model;
    this.opponentId = opponentId;
  }
  
  @Override
  public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
  {
    // The second argument is the opponent id, not the raw response body, and no refresh is posted
    // on failure.
    this.model.handleError(error, this.opponentId);
  }
  
  @Override
  public void onSuccess(Map<String, Object> response, Map<String, String> headers)
  {
    // The "playerIds" value is cast to List without a check; a different type there throws
    // ClassCastException.
    List playerIds = (List)response.get("playerIds");
    // An existing game with these players is reused, so a repeated reply never adds a duplicate
    // item.
    if (this.model.getGame(playerIds) == null)
    {
      SMMatchVO match = SMMatchVO.emptyGameWithPlayers(playerIds, this.model.userId);
      this.model.addItem(match);
    }
    // The merge runs whether the match was just added or already present, so a repeated reply
    // still updates the stored match.
    this.model.updateAndPersistMatch(response);
    this.model.postRefresh(true);
  }
}
