/*
 * SMMatchVO holds the persisted state of one match: its players, whose turn it is, the move list,
 * a free-form data map, timestamps and resign status. Most setters also set the inherited isDirty
 * flag. The match's identity and its id string both come from a sorted copy of the player list, so
 * player order never changes them. Turn checks compare against the signed-in user from
 * AppCredentials, and nudge and resign hand the match to the match list model. The nested Gson
 * serializer writes a flat JSON object, including values derived by getters.
 */
package com.meldelix.draw2.model.match;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.TimeAgoFormatter;
import com.meldelix.draw2.ServerTimer;
import org.apache.commons.lang3.StringUtils;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMHasAssociatedUserIds;
import com.meldelix.draw2.model.SMHasBinaryTracks;
import com.meldelix.draw2.net.AppCredentials;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SMMatchVO extends PersistentVO implements SMHasAssociatedUserIds, SMHasBinaryTracks {

  /**
   * Emits getter values rather than raw fields, so matchId (built from the players) and
   * currentStreak (read from data) appear even though neither is stored as a field. sending is
   * written despite being transient, while mSuggested and localOnly are left out. data, playerIds
   * and moves go through the context, so any adapters registered with Gson apply to them.
   */
  public static class GsonSerializer implements JsonSerializer<SMMatchVO> {

    private static final String KEY_MATCH_ID = "matchId";
    private static final String KEY_UPDATE_VERSION = "updateVersion";
    private static final String KEY_MOVE_COUNT = "moveCount";
    private static final String KEY_MOD_TIMESTAMP = "modTimestamp";
    private static final String KEY_NUDGE_TIMESTAMP = "nudgeTimestamp";
    private static final String KEY_DATA = "data";
    private static final String KEY_CREATOR = "creator";
    private static final String KEY_PLAYER_IDS = "playerIds";
    private static final String KEY_CURRENT_TURN = "currentTurn";
    private static final String KEY_MOVES = "moves";
    private static final String KEY_RESIGNER = "resigner";
    private static final String KEY_RESIGNED = "resigned";
    private static final String KEY_SENDING = "sending";
    private static final String KEY_CURRENT_STREAK = "currentStreak";
    private static final String KEY_SEEN_BY_USER = "seenByUser";
    private static final String KEY_METHOD = "method";

    @Override
    public JsonElement serialize(SMMatchVO src, Type typeOfSrc, JsonSerializationContext context) {
      JsonObject json = new JsonObject();

      json.addProperty(KEY_MATCH_ID, src.getMatchId());
      json.addProperty(KEY_UPDATE_VERSION, src.getUpdateVersion());
      json.addProperty(KEY_MOVE_COUNT, src.getMoveCount());
      json.addProperty(KEY_MOD_TIMESTAMP, src.getModTimestamp());
      json.addProperty(KEY_NUDGE_TIMESTAMP, src.getNudgeTimestamp());
      json.add(KEY_DATA, context.serialize(src.getData()));
      json.addProperty(KEY_CREATOR, src.getCreator());
      json.add(KEY_PLAYER_IDS, context.serialize(src.getPlayerIds()));
      json.addProperty(KEY_CURRENT_TURN, src.getCurrentTurn());
      json.add(KEY_MOVES, context.serialize(src.getMoves()));
      json.addProperty(KEY_RESIGNER, src.getResigner());
      json.addProperty(KEY_RESIGNED, src.isResigned());
      json.addProperty(KEY_SENDING, src.isSending());
      json.addProperty(KEY_CURRENT_STREAK , src.getCurrentStreak());
      json.addProperty(KEY_SEEN_BY_USER, src.getSeenByUser());
      json.addProperty(KEY_METHOD, src.getMethod());
      return json;
    }
  }


  private String      currentTurn;
  private long        modTimestamp;
  private long        nudgeTimestamp;
  private Map<String, Object> data;
  private int         updateVersion;
  private int         moveCount;
  private String      creator;
  private List<String> playerIds;
  private boolean     seenByUser;
  private List<SMMoveModel> moves;
  private String      resigner;
  /**
   * Boxed so it can be absent; isResigned treats null as false.
   */
  private Boolean     resigned;
  /**
   * transient keeps Gson's reflective path from writing it, but GsonSerializer writes it
   * explicitly through isSending.
   */
  private transient Boolean     sending;
  private String      method;
  private transient boolean mSuggested;
  private transient Boolean localOnly;

  /**
   * Starts with empty collections, so a new instance can be iterated or queried at once. The
   * setters can still replace them with null.
   */
  public SMMatchVO() {
    this.data = new HashMap<>();
    this.playerIds = new ArrayList<>();
    this.moves = new ArrayList<SMMoveModel>();
  }

  @Override
  protected Object identifier() {
    // Sorted copy of the players, so two matches with the same players in any order share an
    // identity. A null player list yields null.
    return sortedPlayers(this.playerIds);
  }

  /**
   * Shallow copy: data, playerIds and moves end up as the same objects in both instances. method
   * is copied only when the target has none, so a non-empty method on the target is kept.
   * seenByUser, sending and mSuggested are not copied. The target is marked dirty directly rather
   * than through its setters.
   */
  public void copyTo(SMMatchVO other) {
    other.updateVersion = updateVersion;
    other.moveCount = moveCount;
    other.modTimestamp = modTimestamp;
    other.nudgeTimestamp = nudgeTimestamp;
    other.data = data;
    other.creator = creator;
    other.playerIds = playerIds;
    other.currentTurn = currentTurn;
    other.moves = moves;
    other.resigner = resigner;
    other.resigned = resigned;
    if (other.method == null || other.method.isEmpty())
      other.method = method;
    other.localOnly = localOnly;
    other.isDirty = true;
  }

  // pull all binary track urls from moves
  @Override
  public List<String> getAssociatedBinaryTrackUrls() {
    // Collects the URLs in move order and keeps duplicates. A move whose attachmentUrls is null
    // contributes nothing.
    ArrayList<String> binaryTrackUrls = new ArrayList<>();
    for (SMMoveModel move : moves) {
      List<String> trackUrls = move.attachmentUrls;
      if (trackUrls != null) {
        binaryTrackUrls.addAll(trackUrls);
      }
    }
    return binaryTrackUrls;
  }

  @Override
  public Set<String> getAssociatedUserIds() {
    // A set, so repeated player ids collapse to one. A null player list gives an empty set.
    Set<String> associatedUserIds = new HashSet<String>();
    if (this.playerIds != null) {
      associatedUserIds.addAll(this.playerIds);
    }
    return associatedUserIds;
  }

  public static SMMatchVO emptyGameWithPlayers(List<String> playerIds, String creator) {
    SMMatchVO game = new SMMatchVO();

    // Stores a sorted copy, so getPlayerIds on a game built here matches the order used by
    // getMatchId.
    game.setPlayerIds(sortedPlayers(playerIds));
    game.setUpdateVersion(0);
    game.setMoveCount(0);
    game.setModTimestamp(TimeAgoFormatter.nowMillis());
    game.setNudgeTimestamp(0);
    game.setCreator(creator);
    // The creator always takes the first turn.
    game.setCurrentTurn(creator);
    game.setMoves(new ArrayList<SMMoveModel>());
    game.setResigned(false);
    // Setup the current and last streaks right off the bat
    Map<String, Object> data = new HashMap<>();
    // Seeds the streak keys so getCurrentStreak reads 1 from data rather than falling back to its
    // default.
    data.put("currentStreak", 1);
    data.put("lastStreak", 1);
    game.setData(data);

    return game;
  }

  public static List<String> sortedPlayers(List<String> players) {
    List<String> clone = null;
    if (null == players) {
      return null;
    } else {
      // The caller's list is copied before sorting, so it is never reordered. Example:
      // ["bob","alice"] returns ["alice","bob"].
      clone = new ArrayList<String>(players);
      Collections.sort(clone);
    }

    return clone;
  }

  public boolean isUsersTurn(String myUserId) {
    // currentTurn must be set; a null currentTurn makes this throw.
    return this.currentTurn.equals(myUserId);
  }

  public String firstOpponentOf(String userId) {
    // opponentsOf builds a fresh list on each of its two calls here.
    return (opponentsOf(userId).size() > 0) ? opponentsOf(userId).get(0) : null;
  }

  public String firstOpponentOf() {
    return firstOpponentOf(AppCredentials.SHARED_INSTANCE.getUserId());
  }

  // opponentsOf returns the user ids of the other members involved in this
  // game who are not userId
  public List<String> opponentsOf(String userId) {
    // remove(Object) drops only the first matching entry. If userId is not a player, every player
    // is returned.
    List<String> ret = new ArrayList<String>(this.playerIds);
    ret.remove(userId);
    return ret;
  }

  // gameVersion returns a map with the bare essentials that identify the state
  // of the game
  public Map<String, Object> gameVersion(String userId) {
    Map<String, Object> ret = new HashMap<>();
    ret.put("opponents", this.opponentsOf(userId));
    ret.put("updateVersion", this.updateVersion);
    return ret;
  }

  /**
   * Compare the game's playerIds against this list.
   *
   * @param playerIds
   *            tested array list of playerIds
   * @return true if this game's playerIds match the tested's
   */
  public boolean isGameEqual(ArrayList<String> playerIds) {
    // List.equals depends on order, so ["b","a"] does not match a stored ["a","b"].
    return this.playerIds.equals(playerIds);
  }

  // Match ID
  public String getMatchId() {
    // Example: players ["zed","amy"] give "amy-zed". A null or empty list gives "".
    return (this.playerIds == null || this.playerIds.isEmpty()) ?
           "" :
           StringUtils.join(sortedPlayers(this.playerIds), '-');
  }

  public static List<String> playersForMatchId(String matchId) {
    // Reverses getMatchId by splitting on '-'. StringUtils.split drops empty tokens, so "amy--zed"
    // gives [amy, zed]. A player id that contains '-' would come back as two ids.
    return sortedPlayers(Arrays.asList(StringUtils.split(matchId, '-')));
  }

  public boolean isMyTurn() {
    return isUsersTurn(AppCredentials.SHARED_INSTANCE.getUserId());
  }

  public void setSeenByUser(boolean seenByUser) {
    this.seenByUser = seenByUser;
    this.isDirty = true;
  }

  public boolean getSeenByUser() {
    return this.seenByUser;
  }

  public boolean isNudgeable() {
    // A zero timestamp, which emptyGameWithPlayers sets, means not nudgeable. Otherwise the nudge
    // time must already have passed on the server clock.
    return this.nudgeTimestamp > 0 &&
           this.nudgeTimestamp < ServerTimer.getInstance().getServerTime();
  }

  public boolean shouldNudge() {
    // Nudging needs the opponent's turn, a passed nudge time, an active match and no "RANDOM"
    // player.
    return !this.isMyTurn() && this.isNudgeable() && !this.isResigned() && !this.isRandom();
  }

  public void nudge() {
    SomethingApplication.getDataManager().getMatchListModel().nudgePlayer(this);
  }

  public void resign() {
    SomethingApplication.getDataManager().getMatchListModel().resignGame(this);
  }

  public void confirmResign() {
    SomethingApplication.getDataManager().getMatchListModel().confirmResign(this);
  }

  public boolean isMyTurnToGuess() {
    boolean myTurnToGuess = false;
    if (this.isMyTurn()) {
      try {
        // If "guessComplete" is missing, unboxing null throws, and the catch falls back to
        // move-count parity.
        myTurnToGuess = !(Boolean) this.data.get("guessComplete");
      } catch (Exception e) {
        // Example: moveCount 3 is odd, so it is a guessing turn.
        myTurnToGuess = this.isMyTurn() && !this.moveCountIsEven();
      }
    }
    return myTurnToGuess;
  }

  public boolean isMyTurnToDraw() {
    boolean myTurnToDraw = false;
    if (this.isMyTurn()) {
      try {
        // Mirror of isMyTurnToGuess: a true "guessComplete" means drawing is next.
        myTurnToDraw = (Boolean) this.data.get("guessComplete");
      } catch (Exception e) {
        // Example: a new game has moveCount 0, which is even, so the creator draws first.
        myTurnToDraw = this.isMyTurn() && this.moveCountIsEven();
      }
    }
    return myTurnToDraw;
  }

  private boolean moveCountIsEven() {
    return this.moveCount % 2 == 0;
  }

  public boolean isRandom() {
    boolean random = false;
    for (String playerId : this.playerIds) {
      // "RANDOM" is compared as a literal player id.
      if (playerId.equals("RANDOM")) {
        random = true;
        break;
      }
    }
    return random;
  }

  @Override
  public String toString() {
    return String.format(Locale.ENGLISH, "Id: %s\nupdate version: %d\ncurrent turn: %s", this.getMatchId(), updateVersion, currentTurn);
  }

  public int getCurrentStreak() {
    int currentStreak = 1;
    if (this.data != null && this.data.containsKey("currentStreak")) {
      Object streakObj = this.data.get("currentStreak");
      // Accepts any Number, so a value parsed as 2.0 reads as 2. A missing key, a non-number or a
      // null map gives 1.
      currentStreak = streakObj instanceof Number ? ((Number) streakObj).intValue() : 1;
    }
    return currentStreak;
  }

  /*
      Getters and setters
   */
  public boolean isSuggested() {
    // suggested if and only if it was flagged as such either during creation or afterwards
    return mSuggested;
  }

  public void setSuggested(boolean suggested) {
    this.mSuggested = suggested;
  }

  public int getUpdateVersion() {
    return updateVersion;
  }

  public void setUpdateVersion(int updateVersion) {
    this.updateVersion = updateVersion;
    this.isDirty = true;
  }

  public int getMoveCount() {
    return moveCount;
  }

  public void setMoveCount(int moveCount) {
    this.moveCount = moveCount;
    this.isDirty = true;
  }

  public long getModTimestamp() {
    return modTimestamp;
  }

  public void setModTimestamp(long modTimestamp) {
    this.modTimestamp = modTimestamp;
    this.isDirty = true;
  }

  public long getNudgeTimestamp() {
    return nudgeTimestamp;
  }

  public void setNudgeTimestamp(long nudgeTimestamp) {
    this.nudgeTimestamp = nudgeTimestamp;
    this.isDirty = true;
  }

  public Map<String, Object> getData() {
    return data;
  }

  public void setData(Map<String, Object> data) {
    this.data = data;
    this.isDirty = true;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
    this.isDirty = true;
  }

  public List<String> getPlayerIds() {
    return playerIds;
  }

  public void setPlayerIds(List<String> playerIds) {
    this.playerIds = playerIds;
    this.isDirty = true;
  }

  public String getCurrentTurn() {
    return currentTurn;
  }

  public void setCurrentTurn(String currentTurn) {
    this.currentTurn = currentTurn;
    this.isDirty = true;
  }

  public List<SMMoveModel> getMoves() {
    return moves;
  }

  public void setMoves(List<SMMoveModel> moves) {
    this.moves = moves;
    this.isDirty = true;
  }

  public String getResigner() {
    return resigner;
  }

  public void setResigner(String resigner) {
    this.resigner = resigner;
    this.isDirty = true;
  }

  public boolean isResigned() {
    // null counts as not resigned.
    return resigned != null && resigned;
  }

  public void setResigned(boolean resigned) {
    this.resigned = resigned;
    this.isDirty = true;
  }

  public boolean isSending() {
    return sending != null && sending;
  }

  public void setSending(boolean sending) {
    this.sending = sending;
    this.isDirty = true;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
    this.isDirty = true;
  }

  public boolean isLocalOnly() {
    // Defaults to false when the flag was never set.
    return localOnly != null? localOnly : false;
  }

  public void setLocalOnly(boolean b) {
    // Unlike the other persisted setters, this does not mark the match dirty.
    localOnly = b;
  }

  public boolean isAnInvite() {
    // Only the last move counts: the match is an invite when that move's data "type" equals
    // "invite", ignoring case. An empty move list gives false.
    return moves != null
        && moves.size() > 0
        && MapUtils.getString(moves.get(moves.size()-1).data, "type", "").equalsIgnoreCase("invite");
  }
}
