package com.meldelix.draw2.model.match;

import static com.meldelix.draw2.model.DataJobSupport.await;
import static com.meldelix.draw2.model.DataJobSupport.login;
import static com.meldelix.draw2.model.DataJobSupport.models;
import static com.meldelix.draw2.model.DataJobSupport.newUserId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.standin.StandInServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The match list and moves: SMMatchListModel over TurnService, against the stand-in's turn service. */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static String gameKey(String a, String b) {
        // The smaller id comes first, so gameKey("a1","b2") and gameKey("b2","a1") both give
        // .../game/a1:b2.
        return "turn/" + SomethingApplication.getAppId() + "/game/" + (a.compareTo(b) < 0 ? a + ":" + b : b + ":" + a);
    }

    /** A game on the turn service where it is my turn. */
    private static void seedGame(String me, String opponent, int updateVersion, String word) throws Exception {
        // The same order as gameKey, so matchId equals the key's last part.
        JSONArray players = new JSONArray().put(me.compareTo(opponent) < 0 ? me : opponent).put(me.compareTo(opponent) < 0 ? opponent : me);
        StandInServer.put(gameKey(me, opponent), new JSONObject().put("matchId", players.getString(0) + ":" + players.getString(1))
                .put("playerIds", players).put("creator", opponent).put("currentTurn", me).put("updateVersion", updateVersion)
                .put("moveCount", 2).put("modTimestamp", System.currentTimeMillis()).put("nudgeTimestamp", 0)
                .put("data", new JSONObject().put("word", word)).put("moves", new JSONArray()));
    }

    @Test
    public void matchListSyncsTheGamesOfTheTurnService() throws Exception {
        String me = login("dan");
        String opponent = newUserId("eve");
        DataJobSupport.seedUser(opponent, "eve");
        seedGame(me, opponent, 3, "cat");

        SMMatchListModel matches = models().getMatchListModel();
        matches.syncRemote(true);
        // The seeded game has currentTurn set to this user, so it lands in my turns.
        await("the game in my turns", () -> matches.getMyTurns().size() == 1);
        SMMatchVO match = matches.getMatchWithPlayer(opponent);
        assertEquals(3, match.getUpdateVersion());
        assertEquals("cat", match.getData().get("word"));
    }

    @Test
    public void submittedMoveReachesTheTurnServiceAndUpdatesTheMatch() throws Exception {
        String me = login("fay");
        String opponent = newUserId("gus");
        SMMatchListModel matches = models().getMatchListModel();
        // The game exists only in the app; the submitted move creates it on the server, which the
        // first wait below polls for.
        SMMatchVO match = matches.createNewGame(opponent, "username");
        matches.setCurrentMatch(match);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("word", "dog");
        // Three image bytes, move data typed "draw", and game data with the word.
        matches.submitMove(match.getMatchId(), new byte[] {1, 2, 3}, Collections.<String, Object>singletonMap("type", "draw"),
                data, null, null, false);

        await("the move on the server", () -> StandInServer.get(gameKey(me, opponent)) != null);
        JSONObject game = (JSONObject) StandInServer.get(gameKey(me, opponent));
        JSONObject move = game.getJSONArray("moves").getJSONObject(0);
        assertEquals("draw", move.getJSONObject("data").getString("type"));
        // The move's bytes were stored as one attachment.
        assertEquals(1, move.getJSONArray("attachmentUrls").length());
        assertEquals("dog", game.getJSONObject("data").getString("word"));
        // The server's version of the match, with its one move, replaces the local one.
        await("the server's match merged", () -> matches.getMatchWithPlayer(opponent).getMoves() != null
                && matches.getMatchWithPlayer(opponent).getMoves().size() == 1);
        SMMoveModel stored = matches.getMatchWithPlayer(opponent).getMoves().get(0);
        assertEquals(me, stored.creator);
        assertTrue(stored.attachmentUrls.get(0).startsWith("https://"));
    }

    @Test
    public void moveOnAnOutdatedVersionFetchesTheGameAgain() throws Exception {
        String me = login("ivy");
        String opponent = newUserId("jay");
        seedGame(me, opponent, 3, "cat");
        SMMatchListModel matches = models().getMatchListModel();
        matches.syncRemote(true);
        await("the game", () -> matches.getMatchWithPlayer(opponent) != null);
        // Meanwhile the game changed on the server (version 4): the move sent on version 3 is refused (206).
        seedGame(me, opponent, 4, "fish");
        matches.setCurrentMatch(matches.getMatchWithPlayer(opponent));
        matches.submitMove(matches.getMatchWithPlayer(opponent).getMatchId(), new byte[] {1}, Collections.<String, Object>emptyMap(),
                new HashMap<String, Object>(Collections.<String, Object>singletonMap("word", "dog")), null,
                new HashMap<String, Object>(Collections.<String, Object>singletonMap("opponentId", opponent)), false);
        // The refused move leads to a new fetch of the game, seen as the word changing to fish.
        await("the server's game fetched again", () -> "fish".equals(matches.getMatchWithPlayer(opponent).getData().get("word")));
        // The refused move left nothing on the server.
        assertEquals(0, ((JSONObject) StandInServer.get(gameKey(me, opponent))).getJSONArray("moves").length());
    }
}
