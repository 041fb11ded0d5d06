/*
 * Keeps the signed-in user's matches in the inherited item store, keyed by the sorted list of
 * player ids, and connects that store to the turn service, the event bus, the cache registry and
 * the game screen. syncRemote sends local game versions to the server, and syncResultsWithItems
 * merges the reply, removes deleted games and persists the result. refreshLists then rebuilds the
 * my-turn and their-turn lists and the optional suggested match, which the index accessors and
 * counts read. Moves, invites, nudges and resignations update the local match, call the service
 * unless the match is local-only, bump its update version and persist it. Failed service calls
 * arrive as bus events and are routed through handleError, followed by a refresh post.
 */
package com.meldelix.draw2.model.match;

import android.app.Activity;

import com.meldelix.draw2.activity.GameActivity;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.MatchRemovedEvent;
import com.meldelix.draw2.MatchListRefreshEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.UserPropertyUpdateEvent;
import com.meldelix.draw2.MoveSubmittedStatEvent;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.FacebookManager;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.ErrorToast;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.TimeAgoFormatter;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.event.service.SMServiceEventNudgeOpponent;
import com.meldelix.draw2.event.service.SMServiceEventResign;
import com.meldelix.draw2.event.service.SMServiceEventSendMove;
import com.meldelix.draw2.event.service.SMServiceEventUpdateGame;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMHasUserId;
import com.meldelix.draw2.model.SMParentalControlModel;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.net.JsonHelper;
import com.meldelix.draw2.net.TurnService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Only the active-turn threshold, the default match limit, the sync interval and the two-day
 * active threshold are read in this class; the list fields below are guarded by synchronized
 * (this) wherever they are rebuilt, scanned or copied.
 */
public class SMMatchListModel extends SMHasUserId<SMMatchVO> {

    /**
     * Upper bound on count() for a suggested match to be offered; count() already includes an
     * existing suggestion.
     */
    private static final int ACTIVE_TURN_THRESHOLD = 10;

    private static final long DAY_1_THRESHOLD = 86400000L;

    private static final long DAY_2_THRESHOLD = 172800000L;

    /**
     * Used when the setup values carry no "matchList.maxMatchLimit" entry.
     */
    public final static int DEFAULT_MAX_MATCH_LIMIT = 20;

    /**
     * Static, so the match last opened through setCurrentMatch is shared by every instance of this
     * model; submitMove reads it as the match being played.
     */
    private static SMMatchVO sCurrentMatch;

    /**
     * Minimum gap between unforced remote syncs, in milliseconds (120000).
     */
    private static long REMOTE_SYNC_INTERVAL = 1000 * 60 * 2; // 2 minutes

    private static final String LOG_TAG = SMMatchListModel.class.getSimpleName();

    // Time used for determining whether or not a game is 'active'
    private static final long MATCH_ACTIVE_THRESHOLD = 1000 * 60 * 60 * 24 * 2;    // two days

    private final TurnService turnService;

    final String userId;
    /**
     * Matches where isUsersTurn(userId) is true, sorted by SMMatchModTimestampComparator; rebuilt
     * only by refreshLists.
     */
    private List<SMMatchVO> myTurns;
    private List<SMMatchVO> theirTurns;
    /**
     * Holds the suggested match, which is not stored as an item; it is shown after the last
     * my-turn entry and is counted by countOfMyTurn.
     */
    private SMMatchVO mSuggestedMatch;
    /**
     * Rotating cursor into the eligible friends list, advanced before each use, so the first
     * suggestion uses index 1 modulo the list size.
     */
    private int mSuggestedPlayerIndex = 0;
    /**
     * Starts at 0, so the first unforced syncRemote call always passes the interval check.
     */
    private transient long lastRemoteSync;

    protected SMMatchListModel(String userId, String prefix) {
        super(userId, prefix);
        this.userId = userId;
        itemType = SMMatchVO.class;
        myTurns = new ArrayList<SMMatchVO>();
        theirTurns = new ArrayList<SMMatchVO>();
        readLocal();
        turnService = SomethingApplication.getSessionTracker().getTurnService();
        SomethingApplication.getEventBus().register(this);
    }

    public SMMatchListModel(String userId) {
        this(userId, "matchlist_");
    }

    /**
     * Dereferences the argument to set the analytics screen name to the match id, so a null match
     * fails here.
     */
    final void setCurrentMatch(SMMatchVO currentMatch) {
        sCurrentMatch = currentMatch;
        AnalyticsTracker.getInstance().setScreenName(sCurrentMatch.getMatchId());
    }

    public SMMatchVO getCurrentMatch() {
        return sCurrentMatch;
    }


    /**
     * The send-move work is handed to a task run on the application's worker handler rather than
     * on the posting thread.
     */
    @Subscribe
    public void onSendMove(SMServiceEventSendMove e) {
        new SMMatchListModelSendMoveTask(this, e).execute(SomethingApplication.getWorkerHandler());
    }


    /**
     * Only failures are handled; the opponent is read from the request path parameter
     * "opponentId", and nothing is done when it is absent.
     */
    @Subscribe
    public void onUpdateGameComplete(SMServiceEventUpdateGame e) {
        if (!e.isSuccess()) {
            String recipientId = (String) e.getPathParams().get("opponentId");
            if (recipientId != null) {
                handleError(e.getError(), recipientId);
                postRefresh(true);
            }
        }
    }

    /**
     * On success the server's match JSON is merged into the stored match with the same players; on
     * failure it follows the same error path as the other handlers.
     */
    @Subscribe
    public void onNudgeComplete(SMServiceEventNudgeOpponent e) {
        if (e.isSuccess()) {
            SMMatchVO match = updateAndPersistMatch(JsonHelper.fromJson(
                    e.getContent(),
                    SMMatchVO.class
            ));

            if (match != null) {
            }
        } else {
            String recipientId = (String) e.getPathParams().get("opponentId");
            if (recipientId != null) {
                handleError(e.getError(), recipientId);
                postRefresh(true);
            }
        }
    }

    @Subscribe
    public void onResignComplete(SMServiceEventResign e) {
        if (!e.isSuccess()) {
            String recipientId = (String) e.getPathParams().get("opponentId");
            if (recipientId != null) {
                handleError(e.getError(), recipientId);
                postRefresh(true);
            }
        }
    }

    /**
     * Example: with the last sync at 10:00:00, an unforced call at 10:01:30 is skipped (90000 ms <
     * 120000 ms), while one at 10:02:00 syncs and restarts the interval; force always syncs.
     */
    @Override
    public void syncRemote(boolean force) {
        long now = System.currentTimeMillis();
        boolean syncNow = force || now - lastRemoteSync >= REMOTE_SYNC_INTERVAL;
        if (syncNow) {
            // The timestamp is stored before the request goes out, so the interval counts from the
            // request and not from the reply.
            lastRemoteSync = now;
            turnService.getGameListUsingVersions(
                    getGameVersions(),
                    userId,
                    new SMMatchListModelGamesListHandler(this, TurnService.GamesListResponse.class)
            );
        }
    }


    /********************************************************************************
     Error Handling
     *******************************************************************************/
    private void trackError (final com.meldelix.draw2.net.Error error, final String recipientId) {
        if (recipientId != null) {
            SMMatchVO match = getGame(getPlayerIdArray(recipientId));
            int errorCode = error.getCode();
            if (match != null
                    && match.getUpdateVersion() == 1) {
                String errorType = "unknown_error";
                switch (errorCode) {
                    case 207:
                        errorType = "too_many_games_current_user";
                        break;
                    case 208:
                        errorType = "not_many_games_opponent";
                        break;
                    case 201:
                        errorType = "not_found";
                        break;
                }

                String methodName = "";
                if (match.getMethod() != null) {
                    methodName = match.getMethod();
                }

                AnalyticsTracker.getInstance().logCountEvent(
                        "game_creation", new String[] {
                                methodName,
                                "failed",
                                errorType
                        }, 1
                );
            }
        }
    }

    /**
     * Returns true when the local list was changed or a re-fetch was started, so callers can tell
     * whether the error altered the game.
     */
    final boolean handleError(final com.meldelix.draw2.net.Error error, final String recipientId) {
        boolean gameUpdated = false;
        if (recipientId != null && error != null) {
            int errorCode = error.getCode();
            SMMatchVO match = getGame(getPlayerIdArray(recipientId));
            // Games still at update version 1 are counted as failed creations, with the error code
            // mapped to a type: 207, 208 and 201 have their own names and any other code logs
            // "unknown_error".
            if (match != null
                    && match.getUpdateVersion() == 1) {
                String errorType = "unknown_error";
                switch (errorCode) {
                    case 207:
                        errorType = "too_many_games_current_user";
                        break;
                    case 208:
                        errorType = "not_many_games_opponent";
                        break;
                    case 201:
                        errorType = "not_found";
                        break;
                }

                // A match without a method logs an empty string in its place.
                String methodName = "";
                if (match.getMethod() != null) {
                    methodName = match.getMethod();
                }

                AnalyticsTracker.getInstance().logCountEvent(
                        "game_creation", new String[] {
                                methodName,
                                "failed",
                                errorType
                        }, 1
                );
            }

            // Code 201 drops the local game when one exists, yet reports an update even when no
            // match was found; 205 and 206 keep it and ask the server for a fresh copy.
            if (errorCode == 201) {
                gameUpdated = true;
                if (match != null) {
                    removeItem(match);
                }
            } else if (errorCode == 205
                    || errorCode == 206) {
                // The game with the recipient is fetched again from the server.
                recoverGame(recipientId);
                gameUpdated = true;
            }
        }
        return gameUpdated;
    }

    /**
     * The flag is passed through in the MatchListRefreshEvent; all the handlers in this class pass
     * true.
     */
    final void postRefresh (boolean fromSync) {
        SomethingApplication.getEventBus().post(new MatchListRefreshEvent(fromSync));
    }

    public void cacheBinaries() {
        SomethingApplication.getCacheRegistry().cacheTracks(itemEnumerator(), null);
    }

    /**
     * Server games are matched to local ones by identifier(): existing ones are overwritten in
     * place and new ones are added, and a game is marked unseen only when it has become the user's
     * turn.
     */
    public void syncResultsWithItems(TurnService.GamesListResponse response) {
        List<SMMatchVO> gamesToRemove;

        if (response != null) {
            if (response.games != null) {
                for (SMMatchVO game : response.games) {
                    SMMatchVO localGame = itemByKey(game.identifier());
                    if (localGame != null) {
                        // Mark game as unseen if it's now my turn and it wasn't before
                        if (!localGame.isMyTurn() && game.isMyTurn()) {
                            // The unseen flag is set before copyTo, so it survives only if copyTo
                            // does not overwrite the seen state.
                            localGame.setSeenByUser(false);
                        }
                        // Overwrite an existing local game with the version from the server.
                        game.copyTo(localGame);
                    } else {
                        // New game.
                        // Mark the game as unseen if it's now my turn
                        if (game.isMyTurn()) {
                            game.setSeenByUser(false);
                        }
                        // Add to local collection.
                        addItem(game);
                    }
                }
            }

            // Remove local games that the server reports as deleted.
            if (response.deleted != null) {
                gamesToRemove = new ArrayList<SMMatchVO>();
                for (Map<String, Object> deleted : response.deleted) {
                    if (deleted.containsKey("opponents")) {
                        // The opponents list is cast from the raw map and the server's player id
                        // is appended to it, giving the full player set that getGame sorts into a
                        // key; entries without "opponents" are ignored.
                        List<String> playerIds = (List<String>) deleted.get("opponents");
                        playerIds.add(response.playerId);
                        SMMatchVO deletedGame = getGame(playerIds);
                        if (deletedGame != null) {
                            gamesToRemove.add(deletedGame);
                        }
                    }
                }

                // Removals are collected first and applied in one call after the loop.
                removeItems(gamesToRemove);
            }
        }

        // persist game list
        syncLocal();
    }

    /**
     * Local-only matches are left out, so the server only compares versions of games it knows
     * about.
     */
    public List<Map<String, Object>> getGameVersions() {
        List<Map<String, Object>> versions = new ArrayList<Map<String, Object>>();
        for (SMMatchVO match : itemEnumerator()) {
            if (!match.isLocalOnly()) {
                versions.add(match.gameVersion(userId));
            }
        }
        return versions;
    }

    /**
     * Always reports no conflicts, leaving conflict handling to the overwrite done in
     * syncResultsWithItems.
     */
    @Override
    public boolean resolveSyncConflicts(List<SMMatchVO> matches) {
        return false;
    }

    /**
     * Returns true when at least one match changed, so callers can decide whether to persist or
     * redraw; the suggested match is not in myTurns and is never touched.
     */
    public boolean markMyTurnsAsSeen() {
        boolean listChanged = false;
        synchronized (this) {
            for (SMMatchVO match : myTurns) {
                if (!match.getSeenByUser()) {
                    match.setSeenByUser(true);
                    listChanged = true;
                }
            }
        }

        return listChanged;
    }

    /**
     * Returns the number of matches in this list which have not been 'seen' by the user.
     */
    public int getUnseenMyTurnsCount() {
        int count = 0;
        synchronized (this) {
            for (SMMatchVO match : myTurns) {
                if (!match.getSeenByUser()) {
                    count++;
                }
            }
        }

        return count;
    }

    public int count() {
        return countOfMyTurn() + countOfTheirTurn();
    }

    /**
     * Example: 3 my-turn matches plus a suggested match gives 4, and index 3 of myTurnAtIndex
     * returns the suggestion.
     */
    public int countOfMyTurn() {
        int count = myTurns.size();
        count += mSuggestedMatch != null ? 1 : 0;
        return count;
    }

    public int countOfTheirTurn() {
        return theirTurns.size();
    }

    /**
     * Indexes past the suggestion slot, or the slot itself when there is no suggestion, return
     * null.
     */
    public SMMatchVO myTurnAtIndex(int index) {
        SMMatchVO match = null;
        if (index < myTurns.size()) {
            match = myTurns.get(index);
        }
        else if (index == myTurns.size()) {
            match = mSuggestedMatch;
        }
        return match;
    }

    public SMMatchVO theirTurnAtIndex(int index) {
        SMMatchVO match = null;
        if (index < theirTurns.size()) {
            match = theirTurns.get(index);
        }
        return match;
    }

    /**
     * Both lists are cleared and refilled under the lock so readers never see a half-built split;
     * the suggestion is recomputed afterwards, outside the lock, because it uses count() over the
     * new lists.
     */
    public void refreshLists() {
        synchronized (this) {
            myTurns.clear();
            theirTurns.clear();
            for (SMMatchVO match : itemEnumerator()) {
                if (match.isUsersTurn(userId)) {
                    myTurns.add(match);
                } else {
                    theirTurns.add(match);
                }
            }

            Collections.sort(myTurns, new SMMatchModTimestampComparator());
            Collections.sort(theirTurns, new SMMatchModTimestampComparator());
        }
        createSuggestedGameIfNeeded();
    }

    /**
     * Returns null when a game with this opponent already exists; otherwise the new match is not
     * added to the store, leaving that to the invite or move path.
     */
    public SMMatchVO createNewGame(String opponentId, String method) {
        List<String> matchPlayerIds = new ArrayList<String>();
        matchPlayerIds.add(userId);
        matchPlayerIds.add(opponentId);
        SMMatchVO match;

        if (getGame(matchPlayerIds) != null) { // game already exists for this user/opponent pair.
            return null;
        } else {
            match = SMMatchVO.emptyGameWithPlayers(matchPlayerIds, userId);
            match.setMethod(method);

            return match;
        }
    }

    /**
     * Example: with no setup value the limit is 20, so 20 stored matches already count as too
     * many; the suggested match is not an item and is not counted.
     */
    public boolean hasTooManyGames () {
        boolean gameAvailable = true;
        Map<String, Object> dataFromSetup = DependencyManager.getInstance().getValuesFromSetup();
        final int maxLimit = MapUtils.getInt(dataFromSetup, "matchList.maxMatchLimit", DEFAULT_MAX_MATCH_LIMIT);
        if (size() >= maxLimit) {
            gameAvailable = false;
        }

        return !gameAvailable;
    }

    /**
     * Every early exit reports null through callback.onComplete when a callback is given.
     */
    public void showMatch(final Activity activity, SMMatchVO match, final SMMatchListModel$ShowMatchListener callback) {
        if (match == null) {
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        // Make sure the match has an opponent
        String firstOpponentId = match.firstOpponentOf(AppCredentials.SHARED_INSTANCE.getUserId());
        if (firstOpponentId == null) {
            SomethingApplication.getSyncManager().showNext(new ErrorToast(LanguageManager.getInstance().
                            getStringById(R.string.package_matchlist, R.string.key_matchlist_opponent_failure)),
                    3500L);
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        // The first opponent equals the signed-in user when the match has no other player.
        if (firstOpponentId.equals(AppCredentials.SHARED_INSTANCE.getUserId())) {
            // can't play against yourself
            SomethingApplication.getSyncManager().showNext(new ErrorToast(LanguageManager.getInstance().
                            getStringById(R.string.package_creatematch, R.string.key_creatematch_already_exists)),
                    3500L);
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        List<String> urls = match.getAssociatedBinaryTrackUrls();
        // With no binary tracks to fetch, the match becomes current and the game opens at once
        // with the route "match/<matchId>"; otherwise the files are cached first and the listener
        // finishes the opening.
        if (urls == null) {
            setCurrentMatch(match);
            GameActivity.showGame(activity, String.format(Locale.ENGLISH, "match/%s", match.getMatchId()));
        } else {
            if (callback != null) {
                callback.showProgress(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading));
            }

            SomethingApplication.getCacheRegistry().cacheFiles(urls, true,
                    new SMMatchListModelShowMatchCacheListener(this, match, activity, callback));
        }
    }

    /**
     *
     * @param context the activity that shows the match
     * @param recipientId Recipient for the match.
     * @param createType Create type of the match
     * @param callback the callback for the create match
     */
    public void createAndShowNewMatch (final Activity context,
            final String recipientId,
            final SMMatchListModel$CreateGameType createType,
            final SMMatchListModel$ShowMatchListener callback) {
        // Only the USERNAME type is passed to the eligibility check as a username create.
        boolean usernameCreate = createType == SMMatchListModel$CreateGameType.USERNAME;
        if (hasTooManyGames()) {
            SomethingApplication.getSyncManager().showNext(new ErrorToast(
                    LanguageManager.getInstance()
                            .getStringById(R.string.package_error, R.string.key_error_toomanygameserror)
            ), 3500L);

            // return immediately
            if (callback != null) {
                callback.onComplete(null);
            }

            return;
        } else if (!SomethingApplication.getAppHelper().isEligibleRecipient(recipientId, usernameCreate)) {
            SomethingApplication.getSyncManager().showNext(new ErrorToast(
                    LanguageManager.getInstance().getStringById(R.string.package_error,  R.string.key_error_privacy_limitation_create_match)
            ), 3500L);

            if (callback != null) {
                callback.onComplete(null);
            }

            return;
        }

        // start recording for analytics
        AnalyticsTracker.getInstance().recordEventStart("create_game");

        // The enum's toString() becomes the match method, which is later logged with creation
        // failures.
        final SMMatchVO newMatch = createNewGame(recipientId, createType.toString());
        if (newMatch == null) {
            SomethingApplication.getSyncManager().showNext(new ErrorToast(
                    LanguageManager.getInstance().
                            getStringById(R.string.package_creatematch,R.string.key_creatematch_already_exists)
            ), 3500L);
            if (callback != null) {
                callback.onComplete(null);
            }
        } else {
            switch (createType) {
                case FACEBOOK:
                    AnalyticsTracker.getInstance().logFlowSimple("create_game_facebook",
                            "", "create", recipientId);
                    break;
                case USERNAME:
                    AnalyticsTracker.getInstance().logFlowSimple("create_game",
                            "username", "create", recipientId);
                    break;
            }
        }

        // The opponent's user record is looked up and SMMatchListModelNewMatchOpponentCallback
        // receives the new match, activity and listener to continue the flow.
        SMUserCacheModel userModel = SomethingApplication.getDataManager().getUserCacheModel();
        userModel.getUser(recipientId,
                new SMMatchListModelNewMatchOpponentCallback(this, userModel, recipientId, newMatch, context, callback));
    }

    public void createAndShowRandomMatch (final Activity context,
                                          boolean fromSuggested,
                                          final SMMatchListModel$ShowMatchListener callback) {
        // Parental control can stop random play before any limit check; the model does not show
        // its own error in that case.
        if (!SMParentalControlModel.getInstance().isAvailableWithDialog(context)) {
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        // Only one random match may exist at a time, detected by the stored key built from the
        // user id and "RANDOM".
        if (hasTooManyGames()) {
            SomethingApplication.getSyncManager().showNext(new ErrorToast(
                    LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_toomanygameserror)
            ), 3500L);
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        } else if (hasRandomMatch()) {
            SomethingApplication.getSyncManager().showNext(new ErrorToast(
                    LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_cant_start_multiple_random_games)
            ), 3500L);
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        } else {
            AnalyticsTracker.getInstance().logFlowSimple("create_game",
                    "random", "clicked", "");
        }

        // Offline, a local random game is built and opened directly; online, the service is asked
        // to create one and the callback opens it.
        if (!SomethingApplication.getInstance().isNetworkConnected()) {
            showMatch(context, startRandomGame(fromSuggested), callback);
            return;
        }

        if (callback != null) {
            callback.showProgress(LanguageManager.getInstance().getStringById(
                    R.string.package_creatematch, R.string.key_creatematch_starting_random));
        }

        createRandomGame(new SMMatchListModelShowRandomMatchCallback(this, fromSuggested, context, callback));
    }

    /**
     * Example: a user created 30 hours ago gets a limit of 3, so a suggestion is made only when at
     * most 3 matches were changed within two days, count() is at most 10 and the
     * "tutorialGameBoard" tutorial is complete; failing any check clears the suggestion.
     */
    public SMMatchVO createSuggestedGameIfNeeded() {
        SMUserVO user = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(userId);
        // Without a cached user record the current suggestion is left as it is and null is
        // returned.
        if (user == null) {
            return null;
        }

        long userAge = user.getTimeSinceCreation();
        final int NEW_USER_AGE = 1000 * 60 * 60 * 24; // 24 hours, 1 day
        final int MAX_NEW_USER_GAMES = 2;
        final int OLD_USER_AGE = 1000 * 60 * 60 * 48; // 48 hours, 2 days
        final int MAX_OLD_USER_GAMES = 3;
        final int MAX_ESTABLISHED_USER_GAMES = 4;

        int maxUserGames;
        if (userAge < NEW_USER_AGE) {
            maxUserGames = MAX_NEW_USER_GAMES;
        } else if (userAge < OLD_USER_AGE) {
            maxUserGames = MAX_OLD_USER_GAMES;
        } else {
            maxUserGames = MAX_ESTABLISHED_USER_GAMES;
        }

        if (getCountOfActiveMatches() > maxUserGames) {
            clearSuggestedMatch();
        } else if (count() > ACTIVE_TURN_THRESHOLD) {
            clearSuggestedMatch();
        } else if (!SomethingApplication.getTutorialFlagStore().isComplete("tutorialGameBoard")) {
            clearSuggestedMatch();
        }
        else {
            mSuggestedMatch = createSuggestedGame();
        }
        return mSuggestedMatch;
    }

    /**
     * Example: with three eligible friends the cursor moves 0→1→2→0 on successive calls; the
     * friend's last visit time becomes the match timestamp, which places it among the sorted
     * my-turn list.
     */
    public SMMatchVO createSuggestedGame() {
        SMMatchVO match = null;

        List<SMUserVO> friends = FacebookManager.getInstance().getEligibleFriends(0);
        if (friends.size() > 0) {
            mSuggestedPlayerIndex = (mSuggestedPlayerIndex + 1) % friends.size();
            SMUserVO player = friends.get(mSuggestedPlayerIndex);
            List<String> players = new ArrayList<String>(2);
            players.add(userId);
            players.add(player.getUserId());
            match = SMMatchVO.emptyGameWithPlayers(players, userId);
            match.setModTimestamp(player.getLastVisitTimestamp());
            match.setSuggested(true);
        }
        else if (!hasRandomMatch()) {
            match = randomGame();
            match.setSuggested(true);
        }
        return match;
    }

    public boolean hasSuggestedMatch() {
        return mSuggestedMatch != null;
    }

    public SMMatchVO getSuggestedMatch() {
        return mSuggestedMatch;
    }

    public void clearSuggestedMatch() {
        mSuggestedMatch = null;
    }

    /**
     * The method tag distinguishes random games started from the suggestion slot from those
     * started directly.
     */
    public SMMatchVO startRandomGame(boolean fromSuggested) {
        SMMatchVO match = randomGame();
        match.setMethod(fromSuggested ? "random_suggested" : "random");
        return match;
    }

    public void createRandomGame (final SMMatchCreateRandomGameCallback callback) {
        // get random game
        turnService.randomGame(userId, new SMMatchListModelRandomGameHandler(this,
                TurnService.RandomGameCreateResponse.class, callback));
    }

    /**
     * Sorted the same way as every other key, so itemByKey can find the random game.
     */
    private List<String> getPlayerIdsForRandomGame() {
        List<String> playerIds = new ArrayList<String>();
        playerIds.add(userId);
        playerIds.add("RANDOM");
        return SMMatchVO.sortedPlayers(playerIds);
    }

    public boolean hasRandomMatch() {
        return itemByKey(getPlayerIdsForRandomGame()) != null;
    }

    public SMMatchVO randomGame() {
        return SMMatchVO.emptyGameWithPlayers(getPlayerIdsForRandomGame(), userId);
    }

    /**
     * The reply handler receives the recipient id so it can put the fetched game back into the
     * list.
     */
    public void recoverGame(final String recipientId) {
        turnService.getGame(recipientId, userId, new SMMatchListModelRecoverGameHandler(this, recipientId));
    }

    /**
     * The update version is incremented even when the server call has not succeeded, so the next
     * update is sent with the following version; the update is saved locally either way.
     */
    public void submitGameUpdate(String playerId, Map<String, Object> data) {
        SMMatchVO match = getMatchById(playerId);
        match.setData(data);
        match.setModTimestamp(TimeAgoFormatter.nowMillis());
        // Clears the nudge time after a new update.
        match.setNudgeTimestamp(0);

        if (!match.isLocalOnly()) {
            turnService.updateGame(
                    match.firstOpponentOf(userId),
                    match.getUpdateVersion(),
                    data,
                    userId);
        }

        // Even if we haven't successfully finished this version of a game
        // we should increment the game's next version.
        match.setUpdateVersion(match.getUpdateVersion() + 1);
        persistItem(match);
    }

    public void submitGameInvite(SMMatchVO match) {
        String firstOpponent = match.firstOpponentOf(userId);
        // Does nothing when a match with this opponent already exists, so repeated invites do not
        // create duplicates.
        if (!haveMatchWithPlayer(firstOpponent)) {
            // The turn passes to the invited opponent and the match is stamped with server time
            // before it is stored and the list refresh is posted.
            match.setCurrentTurn(firstOpponent);

            match.setModTimestamp(ServerTimer.getInstance().getServerTime());
            turnService.sendInvite(firstOpponent, userId);
            addItem(match);
            persistItem(match);
            postRefresh(true);
        }
    }

    /**
     * @param gameId - game key of the game to update
     * @param moveData - the move data to save to local storage
     * @param move - the hash to send to the server
     * @param data - the current match data
     * @param moveMeta - the hash representing the current metadata
     * @param undoMoveMeta - the hash representing the undomove metadata
     * @param facebookInvite - sent with the move; when set, the turn passes to the opponent
     */
    public void submitMove(String gameId,
                           byte[] moveData,
                           Map<String, Object> move,
                           Map<String, Object> data,
                           Map<String, Object> moveMeta,
                           Map<String, Object> undoMoveMeta,
                           boolean facebookInvite) {

        // Works on the static current match, not on gameId; nothing happens when no match has been
        // opened.
        SMMatchVO match = getCurrentMatch();
        if (match == null) {
            return;
        }

        match.setData(data);

        String opponentId = match.firstOpponentOf(userId);

        if (facebookInvite) {
            match.setCurrentTurn(opponentId);
        }

        // The move bytes are written to a temp file keyed by the players and the move number, one
        // past the current move count.
        SomethingApplication.getCacheRegistry().writeTempFile(moveData, match.getPlayerIds(), match.getMoveCount() + 1);

        match.setModTimestamp(TimeAgoFormatter.nowMillis());
        match.setNudgeTimestamp(0);

        ByteBuffer moveBuffer = ByteBuffer.allocate(moveData.length);
        moveBuffer.put(moveData);

        if (!match.isLocalOnly()) {
            // The sending flag mirrors facebookInvite and is set only for matches known to the
            // server.
            match.setSending(facebookInvite);
            turnService.sendMove(
                    opponentId,
                    match.getUpdateVersion(),
                    move,
                    data,
                    undoMoveMeta,
                    moveMeta,
                    moveBuffer,
                    facebookInvite,
                    userId);
        }
        // A match that was built locally and never added, such as one from createNewGame, is added
        // on its first move.
        if (!containsItemByKey(match.identifier())) {
            addItem(match);
        }
        // Example: a move sent with update version 4 leaves the match at version 5, whether or not
        // the send succeeds.
        match.setUpdateVersion(match.getUpdateVersion() + 1);
        persistItem(match);

        postRefresh(true);

        // Records the server time in seconds as the user's "lastMoveSubmitted" property through a
        // bus event.
        SMUserPropertyVO lastSeenUserProperty = SMUserPropertyVO.propertyWithKey("lastMoveSubmitted", ServerTimer.getInstance().getServerTimeSeconds());
        SomethingApplication.getEventBus().post(new MoveSubmittedStatEvent(this, lastSeenUserProperty, AppCredentials.SHARED_INSTANCE.getUserId()));
    }

    /**
     * Example: with server time T, a match modified at T minus one day is counted, one modified at
     * T minus three days is not.
     */
    public int getCountOfActiveMatches() {
        int numberOfMatches = 0;
        long threshold = ServerTimer.getInstance().getServerTime() - MATCH_ACTIVE_THRESHOLD;
        for (SMMatchVO match : itemEnumerator()) {
            if (match.getModTimestamp() > threshold) {
                numberOfMatches++;
            }
        }
        return numberOfMatches;
    }

    /**
     * Ensure that matches are only requested via this method, to ensure consistency.
     * @param playerIds list of the players in the game. Does NOT have to be sorted!
     */
    public SMMatchVO getGame(List<String> playerIds) {
        // Sorting the copy lets callers pass players in any order and still hit the stored key.
        playerIds = SMMatchVO.sortedPlayers(playerIds);
        return itemByKey(playerIds);
    }

    public SMMatchVO getMatchWithPlayer(String user) {
        String[] playersArray = { userId, user };
        List<String> playerIds = Arrays.asList(playersArray);
        return getGame(playerIds);
    }

    public void removeGame(SMMatchVO game) {
        removeItem(game);
    }

    public void removeMatchById(String matchId) {
        SMMatchVO match = getMatchById(matchId);
        if (match != null) {
            removeItem(match);
        }
    }

    public boolean haveMatchWithPlayer(String user) {
        SMMatchVO game = getMatchWithPlayer(user);
        return game != null;
    }

    /**
     * The id is turned into a player list for lookup; when a stored match is found and the id
     * contains "RANDOM", an empty random game from randomGame is returned in place of the stored
     * one.
     */
    public SMMatchVO getMatchById(String matchId) {
        SMMatchVO match = itemByKey(SMMatchVO.playersForMatchId(matchId));
        if (match == null) {
            return null;
        }

        if (matchId.contains("RANDOM")) {
            match = randomGame();
        }

        return match;
    }

    /**
     * Same key shape as getGame produces, used for looking up a game with one opponent.
     */
    final List<String> getPlayerIdArray(String opponentId) {
        List<String> playerIds = new ArrayList<String>();
        playerIds.add(opponentId);
        playerIds.add(userId);
        return SMMatchVO.sortedPlayers(playerIds);
    }

    public void nudgePlayer(SMMatchVO match) {
        if (match != null) {
            // Resets the nudge time locally before the server call and persists it even for
            // local-only matches.
            match.setNudgeTimestamp(0);
            if (!match.isLocalOnly()) {
                turnService.nudgeOpponent(
                        match.firstOpponentOf(AppCredentials.SHARED_INSTANCE.getUserId()),
                        userId);
            }
            persistItem(match);
        }
    }

    /**
     * The resign property event is posted and the game is removed locally right away, without
     * waiting for the server reply; failures come back through onResignComplete.
     */
    public void resignGame(SMMatchVO game) {
        if (game != null) {
            SMUserPropertyVO resignUserProperty = SMUserPropertyVO.propertyWithKey("totalMatchesResigned", 1);
            SomethingApplication.getEventBus().post(new UserPropertyUpdateEvent(this, resignUserProperty, AppCredentials.SHARED_INSTANCE.getUserId()));
            if (!game.isLocalOnly()) {
                turnService.resign(
                        game.firstOpponentOf(AppCredentials.SHARED_INSTANCE.getUserId()),
                        userId);
            }
            removeItem(game);
            notifyMatchRemoved(game);
        }
    }

    /**
     * Acts only on games whose update version is negative; other games are left untouched.
     */
    public void confirmResign(SMMatchVO game) {
        if (game != null && game.getUpdateVersion() < 0) {
            turnService.resignConfirm(game.firstOpponentOf(userId), userId);
            removeItem(game);
            notifyMatchRemoved(game);
        }
    }

    public void notifyMatchRemoved (SMMatchVO game) {
        MatchRemovedEvent e = new MatchRemovedEvent(game);
        SomethingApplication.getEventBus().post(e);
    }

    public SMMatchVO updateAndPersistMatch(Map<String, Object> response) {
        return updateAndPersistMatch(JsonHelper.fromJson(JsonHelper.toJson(response), SMMatchVO.class));
    }

    /**
     * Only updates a game that already exists locally; an unknown game returns null and is not
     * added.
     */
    public SMMatchVO updateAndPersistMatch(SMMatchVO responseMatch) {
        SMMatchVO match = null;
        if (responseMatch != null) {
            match = getGame(responseMatch.getPlayerIds());
            if (match != null) {
                responseMatch.copyTo(match);
                persistItem(match);
            }
        }
        return match;
    }

    /**
     * Returns a copy made under the lock, so callers can iterate or modify it while refreshLists
     * rebuilds the field.
     */
    public List<SMMatchVO> getMyTurns () {
        synchronized (this) {
            return new ArrayList<SMMatchVO>(myTurns);
        }
    }

    public List<SMMatchVO> getTheirTurns () {
        synchronized (this) {
            return new ArrayList<SMMatchVO>(theirTurns);
        }
    }

    /**
     * The two copies are merged into the my-turn copy, so the model's own lists are not changed;
     * the set collapses opponents shared by several matches.
     */
    public ArrayList<String> getUniqueActiveOpponents () {
        List<SMMatchVO> myTurns = getMyTurns();
        List<SMMatchVO> theirTurns = getTheirTurns();
        List<SMMatchVO> allTurns;
        Set<String> uniqueOpponents = new HashSet<>();

        // combine the lists
        if (myTurns == null || myTurns.isEmpty()) {
            allTurns = theirTurns;
        } else {
            if (theirTurns != null && !theirTurns.isEmpty()) {
                myTurns.addAll(theirTurns);
            }
            allTurns = myTurns;
        }

        // build up a set of unique opponents
        for (SMMatchVO match : allTurns) {
            uniqueOpponents.add(match.firstOpponentOf());
        }

        return new ArrayList<>(uniqueOpponents);
    }

    public String getUserId () {
        return userId;
    }
}
