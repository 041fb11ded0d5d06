/*
 * Handles the turn service's reply to a random-game request for SMMatchListModel and forwards the
 * outcome to an SMMatchCreateRandomGameCallback. Failures pass straight through, and a reply
 * without a game is forwarded unchanged. Otherwise the reply's player ids are checked against the
 * model: an existing game fails the request. A new game is created empty, added, updated from the
 * reply, attached to the reply, and forwarded once the opponents' users have loaded.
 */
package com.meldelix.draw2.model.match;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.TurnService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns a random-game response into a local match before passing it on, rejecting it when a game
 * with the same players already exists.
 */
class SMMatchListModelRandomGameHandler
  extends APIClientResponseHandler<TurnService.RandomGameCreateResponse>
{
  final SMMatchListModel model;
  final SMMatchCreateRandomGameCallback callback;
  
  SMMatchListModelRandomGameHandler(SMMatchListModel model, Class responseClass, SMMatchCreateRandomGameCallback callback)
  {
    super(responseClass);
    this.model = model;
    this.callback = callback;
  }
  
  @Override
  public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse)
  {
    // The model is not told about the error here; the callback alone decides how to present it.
    this.callback.onFailure(error, rawResponse);
  }
  
  @Override
  public void onSuccess(final TurnService.RandomGameCreateResponse response, final Map<String, String> headers)
  {
    // i is 0 only when the response exists and noGame is null or false. For example, noGame null
    // gives 0 and the game path runs, while noGame true gives 1.
    int i;
    // A null response or noGame true goes straight to the callback, which then falls back to a
    // local game.
    if ((response != null) && ((response.noGame == null) || (!response.noGame.booleanValue()))) {
      i = 0;
    } else {
      i = 1;
    }
    // no game in the response: pass it through unchanged
    if (i != 0)
    {
      this.callback.onSuccess(response, headers);
      return;
    }
    // The same player-id list drives both the duplicate check and the new match, so both refer to
    // one set of players.
    List playerIds = response.getPlayerIds();
    SMMatchVO existingMatch = this.model.getGame(playerIds);
    if (existingMatch != null)
    {
      // A duplicate player set fails with a null Error and a localized "game already exists"
      // message.
      this.callback.onFailure(null, LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_gamealreadyexistserror));
      return;
    }
    // The empty match is added before the response is merged so the update has an item to land on;
    // the response's game is then swapped for this local instance.
    SMMatchVO emptyMatch = SMMatchVO.emptyGameWithPlayers(playerIds, this.model.userId);
    this.model.addItem(emptyMatch);
    this.model.updateAndPersistMatch(response);
    response.game = emptyMatch;
    // The callback fires only after the opponents' user records are loaded, so the shown match has
    // its players.
    SomethingApplication.getDataManager().getUserCacheModel().getUsers(new HashSet(emptyMatch.opponentsOf(this.model.userId)), new SMUserCacheModel.GetMultipleUserVOsCallback()
    {
      @Override
      public void completion(Set<SMUserVO> users)
      {
        // The users set is not read; this completion only waits for the lookup to finish before
        // forwarding.
        callback.onSuccess(response, headers);
      }
    });
  }
}
