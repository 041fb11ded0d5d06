/*
 * Issues the turn-based game requests (nudge, move, invite, game fetch and list, game update,
 * resign, random match) through the inherited APIClient verbs, against an endpoint read from a
 * string resource. Every method starts from getUrlParams, adds any extra keys its path template
 * needs, and passes a template whose :name segments match those keys. Calls that expect no reply
 * hand an SMServiceEvent object to the request. Fetches report to a caller-supplied
 * APIClientResponseHandler typed with one of the response classes at the end of the file.
 */
package com.meldelix.draw2.net;

import android.content.Context;

import com.meldelix.draw2.event.service.SMServiceEventNudgeOpponent;
import com.meldelix.draw2.event.service.SMServiceEventResign;
import com.meldelix.draw2.event.service.SMServiceEventSendMove;
import com.meldelix.draw2.event.service.SMServiceEventUpdateGame;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.match.SMMatchVO;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TurnService extends APIClient {

	/**
	 * Read once in the constructor from R.string.config_turnservice_endpoint and returned by
	 * getServiceBaseUrl.
	 */
	private final String baseUrl;	
    // service error codes
    public static final int TURN_SERVICE_GENERIC_SM_ERROR        = 1;
    public static final int TURN_SERVICE_CONTENT_TYPE_ERROR      = 2;
    public static final int TURN_SERVICE_NO_CAS_ERROR            = 3;
    public static final int TURN_SERVICE_BAD_CAS_ERROR           = 4;
    public static final int TURN_SERVICE_MEDIA_UPLOAD_ERROR      = 5;
    public static final int TURN_SERVICE_MEMBASE_ERROR           = 6;

    // game and game list error codes
    public static final int TURN_SERVICE_GAME_NOT_FOUND_ERROR    = 201;
    public static final int TURN_SERVICE_GAME_ALREADY_EXISTS_ERROR = 202;
    public static final int TURN_SERVICE_GAME_LIST_NOT_FOUND_ERROR = 203;
    public static final int TURN_SERVICE_GAME_LIST_ALREADY_EXISTS_ERROR = 204;
    public static final int TURN_SERVICE_NOT_YOU_ERROR           = 205;
    public static final int TURN_SERVICE_INVALID_VERSION_ERROR   = 206;
    public static final int TURN_SERVICE_TOO_MANY_GAMES_ERROR    = 207;
    public static final int TURN_SERVICE_TOO_MANY_OPPONENTS_ERROR = 208;

    private static final String MY_LOG_TAG = "TurnService";


	public TurnService(Context cxt) {
		super(cxt);
		
		baseUrl = cxt.getString(R.string.config_turnservice_endpoint);
	}
	
	@Override
	protected String getServiceBaseUrl() {
		return baseUrl;
	}

	/**
	 * Returns a new mutable map on each call, so callers can add keys for their own path
	 * templates. appId is always set; playerId and opponentId are added only when non-null, which
	 * is how resign and the list fetch leave opponentId out.
	 */
	private Map<String, Object> getUrlParams(String myPlayerId, String oppPlayerId) {
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appId", getAppId());
		
		if (myPlayerId != null) params.put("playerId", myPlayerId);
		if (oppPlayerId != null) params.put("opponentId", oppPlayerId);

		return params;
	}

	/**
	 * The opponent comes first and the local player second; both fill the nudge path, and the
	 * request has no body.
	 */
	public void nudgeOpponent(String oppPlayerId, String myPlayerId) {
		Map<String, Object> urlParams = getUrlParams(myPlayerId, oppPlayerId);
		
		this.post("/apps/:appId/game/nudge/:playerId/:opponentId", urlParams, null, new SMServiceEventNudgeOpponent());
	}

	/**
	 * Sends a move as a binary PUT with updateVersion and endTurn (as 1 or 0) in the path; the
	 * body holds only whichever of gameData, moveData and feedInfo are non-null.
	 */
	public void sendMove(String opponent, int updateVersion, Map<String, Object> moveObj, Map<String, Object> gameObj, Map<String, Object> notifContext, Map<String, Object> feedInfo, ByteBuffer binaryDataObj, boolean endTurn, String myPlayerId) {
		Map<String, Object> urlParams = getUrlParams(myPlayerId, opponent);
		urlParams.put("updateVersion", updateVersion);
		urlParams.put("endTurn", endTurn ? 1 : 0);
		
		Map<String, Object> fields = new HashMap<String, Object>();
		if (gameObj != null) fields.put("gameData", gameObj);
		if (moveObj != null) fields.put("moveData", moveObj);
		if (feedInfo != null) fields.put("feedInfo", feedInfo);

		// notifContext is not part of the request; it is stored on the event object handed to
		// putBinary.
		SMServiceEventSendMove ev = new SMServiceEventSendMove();
    	ev.setNotifContext(notifContext);
		
		this.putBinary("/apps/:appId/move/:updateVersion/:playerId/:opponentId/:endTurn", urlParams, fields, binaryDataObj, ev);
	}

	/**
	 * opponentId is left out of the URL map, and the caller's list of version maps goes as the
	 * versions query parameter.
	 */
	public void getGameListUsingVersions(List<Map<String, Object>> obj, String myPlayerId, APIClientResponseHandler<GamesListResponse> cb) {
		Map<String, Object> urlParams = getUrlParams(myPlayerId, null);
		
		Map<String, Object> queryParams = new HashMap<String, Object>();
		queryParams.put("versions", obj);
		
		this.get("/apps/:appId/game/list/:playerId/data", urlParams, queryParams, cb);
	}

	public void getGame(String opponentId, String myPlayerId, APIClientResponseHandler<Map<String, Object>> cb) {
		Map<String, Object> urlParams = getUrlParams(myPlayerId, opponentId);
		
		this.get("/apps/:appId/game/:playerId/:opponentId", urlParams, cb);
	}

	public void updateGame(String opponentId, Integer updateVersion, Map<String, Object> gameObj, String myPlayerId) {
		Map<String, Object> urlParams = getUrlParams(myPlayerId, opponentId);
		urlParams.put("updateVersion", updateVersion);
		
        // The body nests the game twice: {"game": {"data": gameObj}}.
        Map<String, Object> data = new HashMap<String, Object>();
        Map<String, Object> msg = new HashMap<String, Object>();
     	msg.put("data", gameObj);
     	data.put("game", msg);
		this.post("/apps/:appId/game/:updateVersion/:playerId/:opponentId", urlParams, data, new SMServiceEventUpdateGame());
	}

	/**
	 * An invite is sent as a move: the path fixes updateVersion at 0 and endTurn at 1, and the
	 * body is {"moveData": {"type": "invite"}}.
	 */
	public void sendInvite(String oppPlayerId, String myPlayerId) {
		Map<String, Object> urlParams = getUrlParams(myPlayerId, oppPlayerId);
		
		Map<String, Object> moveData = new HashMap<String, Object>();
		Map<String, Object> inviteMove = new HashMap<String, Object>();
		inviteMove.put("type", "invite");
		moveData.put("moveData", inviteMove);

		SMServiceEventSendMove ev = new SMServiceEventSendMove();
		// The event's notification context carries skipFreeDrawOnFailure set to true.
		Map<String, Object> notifData = new HashMap<String, Object>();
		notifData.put("skipFreeDrawOnFailure", true);
    	ev.setNotifContext(notifData);
		
		this.put("/apps/:appId/move/0/:playerId/:opponentId/1", urlParams, moveData, ev);
	}

	/**
	 * resign and resignConfirm send the same DELETE and differ only in confirm, 0 here and 1
	 * there; the opponent goes under the opponents key rather than opponentId, and a null player
	 * becomes the empty string.
	 */
	public void resign(String player, String myPlayerId) {
		Map<String, Object> urlParams = getUrlParams(myPlayerId, null);
		urlParams.put("opponents", player == null ? "" : player);
		urlParams.put("confirm", 0);
		
		this.del("/apps/:appId/game/:playerId/:opponents/:confirm", urlParams, null, new SMServiceEventResign());
	}

	public void resignConfirm(String player, String myPlayerId) {
		Map<String, Object> urlParams = getUrlParams(myPlayerId, null);
		
		urlParams.put("opponents", player == null ? "" : player);
		urlParams.put("confirm", 1);
		
		this.del("/apps/:appId/game/:playerId/:opponents/:confirm", urlParams, null, new SMServiceEventResign());
	}

	/**
	 * Only appId and playerId fill the path, and no body is sent.
	 */
	public void randomGame(String myPlayerId, APIClientResponseHandler<RandomGameCreateResponse> cb) {
		Map<String, Object> urlParams = getUrlParams(myPlayerId, null);
		
		this.put("/apps/:appId/game/:playerId", urlParams, null, cb);
	}

	private static final String LOG_TAG = TurnService.class.getSimpleName();

	@Override
	protected String logTag() {
		return MY_LOG_TAG;
	}

	public class GameResponse{
		public SMMatchVO game;
	}

	public class GamesListResponse{
		public String playerId;
		public List<SMMatchVO> games;
		public List<Map<String, Object>> deleted;
	}

	/**
	 * Result shape for randomGame: it is itself an SMMatchVO, and it also carries a nested game
	 * and a noGame flag.
	 */
	public class RandomGameCreateResponse extends SMMatchVO{
		public Boolean noGame;
		public SMMatchVO game;
	}
}
