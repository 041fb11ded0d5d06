/*
 * Opens a seeded game from the games list into GameActivity and plays the engine's side by calling
 * GameActivity's bridge methods through reflection. The test seeds an opponent, a game on the
 * player's turn and the player's economy, starts MainActivity, and waits for the game's row and
 * for EconomyController to start before clicking the row. From the opened GameActivity it reads
 * the match data and submits a move. It then checks on StandInServer that the move was stored and
 * the turn passed, and that the row's time text reads as recent.
 */
package com.meldelix.draw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.standin.StandInServer;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening a game from the games list into GameActivity over the engine stand-in. The engine calls the activity's
 * bridge methods from native code; here the test makes those calls.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenGameJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** A call the engine makes on GameActivity (through JNI, which reaches its non-public methods too). */
    public static Object engineCalls(GameActivity game, String method, Object... args) throws Exception {
        // Matches on name and parameter count only, taking the first match; setAccessible reaches
        // private methods, and NoSuchMethodException is thrown when nothing matches.
        for (Method m : GameActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The row of the games list that shows the game with this opponent, once the list shows it. */
    static MatchListCell rowWith(ListView turns, String opponent) {
        MatchListCell[] found = new MatchListCell[1];
        // The wait's result is ignored: after 20000 ms without a match this returns null, which
        // the caller asserts against.
        Draw2TestSupport.waitFor(() -> {
            for (int i = 0; i < turns.getChildCount(); i++) {
                View child = turns.getChildAt(i);
                if (child instanceof MatchListCell && ((MatchListCell) child).match != null
                        && opponent.equals(((MatchListCell) child).opponentId)) {
                    found[0] = (MatchListCell) child;
                    return true;
                }
            }
            return false;
        }, 20000);
        return found[0];
    }

    @Test
    public void aGameOpensFromTheListAndTheEnginesMoveReachesTheTurnService() throws Exception {
        String me = "40000021";
        String opponent = "nia" + System.nanoTime();
        Draw2TestSupport.seedUser(opponent, "nia");
        String gameKey = Draw2TestSupport.seedGame(me, opponent, me);
        Draw2TestSupport.seedEconomy(me, 100, 0, new String[0]);
        MainActivity main = Draw2TestSupport.startMain(me, "mo");
        // The games list sits inside a pull-to-refresh wrapper; its inner ListView holds the rows.
        ListView turns = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.turn_list_view)).getRefreshableView();

        MatchListCell row = rowWith(turns, opponent);
        assertNotNull("the game is not in the list", row);
        // A game opens once the economy is up (else the shop check asks first).
        assertTrue("the economy did not start", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));
        row.performClick();
        Intent opened = Draw2TestSupport.nextStartedActivity(20000);
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
        String matchId = row.match.getMatchId();
        // GameActivity receives the match as a "url" extra of the form match/ followed by the
        // match id.
        assertEquals("match/" + matchId, opened.getStringExtra("url"));
        GameActivity game = Draw2TestSupport.openGame(opened);

        // getMatchData returns JSON as a String; its matchId must equal the id of the clicked row.
        JSONObject match = new JSONObject((String) engineCalls(game, "getMatchData", matchId));
        assertEquals(matchId, match.getString("matchId"));
        // Passes seven arguments in the bridge method's order, including a move type of draw and
        // the word cat.
        engineCalls(game, "submitMove", matchId, new byte[] {7, 7, 7}, "{\"type\":\"draw\"}", "{\"word\":\"cat\"}", "{}", "{}", true);

        // Waits for exactly one stored move, so a double submit also fails the check.
        assertTrue("the move did not reach the turn service", Draw2TestSupport.waitFor(() ->
                ((JSONObject) StandInServer.get(gameKey)).optJSONArray("moves").length() == 1, 20000));
        JSONObject stored = (JSONObject) StandInServer.get(gameKey);
        assertEquals("draw", stored.getJSONArray("moves").getJSONObject(0).getJSONObject("data").getString("type"));
        // After the player's move the stored turn belongs to the opponent.
        assertEquals(opponent, stored.getString("currentTurn"));
        // Back on the games list, the game's row reads the turn service's time of the move as moments ago.
        long moved = stored.getLong("modTimestamp");
        assertTrue("the games row does not read moments ago", Draw2TestSupport.waitFor(() -> {
            MatchListCell moment = rowWith(turns, opponent);
            // rowWith runs on every poll because the list may rebind its cells; the text must read
            // "Just now" or a number of seconds or minutes ago.
            return moment.match.getModTimestamp() == moved && ((TextView) moment.findViewById(R.id.game_time_text)).getText()
                    .toString().matches("Just now|\\d+s ago|\\d+m ago");
        }, 20000));
    }
}
