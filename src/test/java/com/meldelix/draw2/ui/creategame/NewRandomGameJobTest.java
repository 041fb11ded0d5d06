/*
 * Covers two choices on the create-game screen, each reached through
 * NewGameSupport.openCreateGame. The random test puts one waiting id in the turn service's random
 * list and taps the random cell. It expects the game screen on that pair and a stored game record
 * whose method is "random". The contacts test expects the contacts cell to start the invite screen
 * and nothing more.
 */
package com.meldelix.draw2.ui.creategame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.invite.InviteMainActivity;
import com.meldelix.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new game with a random opponent: the turn service pairs the player with one who waits. */
@RunWith(RobolectricTestRunner.class)
public class NewRandomGameJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void aGameWithARandomOpponentWhoWaits() throws Exception {
        String me = "40000041";
        String waiting = "40000042";
        Draw2TestSupport.seedUser(waiting, "wes");
        // The random list holds only the waiting id, so the pairing has exactly one candidate.
        StandInServer.put("turn/" + SomethingApplication.getAppId() + "/random", new JSONArray().put(waiting));
        Draw2TestSupport.seedEconomy(me, 100, 0, new String[0]);
        CreateGameActivity create = NewGameSupport.openCreateGame(Draw2TestSupport.startMain(me, "rae"));

        Draw2TestSupport.fingerTap(create.findViewById(R.id.create_game_random_cell));

        NewGameSupport.assertGameOpened(me, waiting);
        // The game record key joins me and then waiting with a colon, in that fixed order. This
        // differs from the sorted, hyphenated match id that assertGameOpened checks.
        JSONObject game = (JSONObject) StandInServer.get("turn/" + SomethingApplication.getAppId() + "/game/" + me + ":" + waiting);
        assertEquals("random", game.getString("method"));
    }

    @Test
    public void theContactsChoiceOpensTheInviteScreen() throws Exception {
        String me = "40000043";
        Draw2TestSupport.seedEconomy(me, 100, 0, new String[0]);
        CreateGameActivity create = NewGameSupport.openCreateGame(Draw2TestSupport.startMain(me, "cora"));

        Draw2TestSupport.fingerTap(create.findViewById(R.id.create_game_contact_list_cell));

        // A null result means no activity started within five seconds, which the next assertion
        // reports as "nothing opened".
        Intent invite = Draw2TestSupport.nextStartedActivity(5000);
        assertNotNull("nothing opened", invite);
        assertEquals(InviteMainActivity.class.getName(), invite.getComponent().getClassName());
    }
}
