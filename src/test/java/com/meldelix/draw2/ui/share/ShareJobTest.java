/*
 * Covers sharing a drawing after a turn, sharing a free drawing with chosen users, and filtering
 * the recent-users screen. Each test seeds a friend, a game and an economy, signs in and waits for
 * the economy and the match (startWithAGame), then reaches GameActivity. engineCalls invokes that
 * activity's declared methods by name and argument count through reflection, and drawingFile
 * writes the PNG those calls pass. Outcomes are read back from StandInServer: feed items under
 * feed/item/, found by caption, and turn records under turn/. The @After hook resets the economy
 * singletons so each test starts its own.
 */
package com.meldelix.draw2.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.MSCell;
import com.meldelix.draw2.MultiSelectBaseActivity;
import com.meldelix.draw2.Router;
import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.cells.UserSettingsCell;
import com.meldelix.draw2.ui.creategame.CreateGameActivity;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.standin.StandInServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sharing a drawing: the share screen after a turn posts the drawing with its caption, and a free
 * drawing goes to the users chosen on the recent-users screen. The engine is a stand-in, so the test
 * makes the calls it makes on the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    /** A 1x1 PNG, the drawing the engine saved. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Fresh per instance, and JUnit builds one instance per test, so each test has its own player
     * and friend.
     */
    private final String me = String.valueOf(300000000L + System.nanoTime() % 100000000L);
    private final String friend = "fay" + System.nanoTime();

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** The economy's singletons outlive the test (as in one process): stop them as a logout does. */
    @After
    public void stopEconomy() {
        // Without this, the next test's startWithAGame could see a controller that already reports
        // started.
        EconomyController.getInstance().reset();
        EconomyManager.getSharedManager().onDestroy();
    }

    /** Signs in with a game waiting on the friend, once the economy (which opening games needs) is up. */
    private MainActivity startWithAGame() throws Exception {
        Draw2TestSupport.seedUser(friend, "fay");
        Draw2TestSupport.seedGame(me, friend, me);
        // 100 soft currency and no hard currency.
        Draw2TestSupport.seedEconomy(me, 100, 0, new String[0]);

        MainActivity main = Draw2TestSupport.startMain(me, "sharer");
        // Each wait is up to 20 s, and the messages tell which of the two did not load.
        assertTrue("the economy did not start", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));
        assertTrue("the game did not load", Draw2TestSupport.waitFor(
                () -> SomethingApplication.getDataManager().getMatchListModel().haveMatchWithPlayer(friend), 20000));
        return main;
    }

    /** The game screen the app opened. */
    private static GameActivity gameOpened() {
        // Waits up to 10 s for the app to start the game screen, then builds it through the
        // helper.
        Intent opened = Draw2TestSupport.nextStartedActivity(10000);
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
        return Draw2TestSupport.openGame(opened);
    }

    /** A call the engine makes on the game screen (through JNI, which reaches its non-public methods too). */
    private static Object engineCalls(GameActivity game, String method, Object... args) throws Exception {
        // The first declared method with this name and argument count is invoked. Argument types
        // are not checked, so a mismatch surfaces from invoke as IllegalArgumentException.
        for (Method m : GameActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Needed for the non-public methods, which reflection otherwise refuses to call.
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        // Thrown when no declared method has this name and argument count.
        throw new NoSuchMethodException(method);
    }

    /** The PNG the engine writes for the drawing. */
    private static String drawingFile() throws Exception {
        // nanoTime in the name keeps each call's file distinct in the app's cache directory.
        File file = new File(SomethingApplication.getInstance().getCacheDir(), "drawing" + System.nanoTime() + ".png");
        Files.write(file.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        return file.getPath();
    }

    /** The feed item the share service keeps with this caption, or null. */
    private static JSONObject postedWithCaption(String caption) {
        // Every key under feed/item/ is scanned and the first item with this exact caption wins.
        // Null means not posted yet, and callers poll on it.
        for (String key : StandInServer.keys("feed/item/")) {
            Object item = StandInServer.get(key);
            if (item instanceof JSONObject && caption.equals(((JSONObject) item).optString("caption"))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    @Test
    public void theDrawingIsPostedWithItsCaptionAfterATurn() throws Exception {
        MainActivity main = startWithAGame();
        // The match id comes from the loaded match list and is passed to both engine calls below.
        String matchId = SomethingApplication.getDataManager().getMatchListModel().getMatchWithPlayer(friend).getMatchId();
        Router.getInstance().navigate(main, "app://match/" + me + "/" + friend);
        GameActivity game = gameOpened();
        // Called with the match id before the move is submitted.
        engineCalls(game, "getMatchData", matchId);

        // After this call the share screen must be the next activity started, which the lines
        // below check.
        engineCalls(game, "returnToSubmitAndShareMove", matchId, new byte[] {7, 7, 7}, drawingFile(),
                "{\"type\":\"draw\"}", "{\"word\":\"cat\"}", "{\"word\":\"cat\"}", true);
        Intent shareIntent = Draw2TestSupport.nextStartedActivity(10000);
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        ((EditText) share.findViewById(R.id.caption)).setText("my cat " + me);
        share.findViewById(R.id.share_done).performClick();

        // Polls the feed for the caption, which includes the run's id, so items from other runs
        // never match.
        assertTrue("the drawing was not posted", Draw2TestSupport.waitFor(() -> postedWithCaption("my cat " + me) != null, 20000));
        // The turn record is matched by a key containing the friend's id and must hold exactly one
        // move.
        assertTrue("the move did not reach the turn service", Draw2TestSupport.waitFor(() -> {
            for (String key : StandInServer.keys("turn/")) {
                Object stored = StandInServer.get(key);
                if (key.contains(friend) && stored instanceof JSONObject && ((JSONObject) stored).optJSONArray("moves") != null
                        && ((JSONObject) stored).optJSONArray("moves").length() == 1) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }

    @Test
    public void aFreeDrawingIsSharedWithTheChosenUsers() throws Exception {
        MainActivity main = startWithAGame();
        // The free drawing starts from the new-game screen's choice, both reached by a finger.
        Draw2TestSupport.fingerTap(main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_new_button));
        // The new button must start CreateGameActivity, whose free draw cell then opens the game.
        Intent createIntent = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(CreateGameActivity.class.getName(), createIntent.getComponent().getClassName());
        CreateGameActivity create = Robolectric.buildActivity(CreateGameActivity.class, createIntent).setup().get();
        Draw2TestSupport.fingerTap(create.findViewById(R.id.create_game_free_draw_cell));
        GameActivity game = gameOpened();
        // The game is opened in free draw mode, shown by its url extra.
        assertEquals(GameActivity.GAME_FREE_DRAW, game.getIntent().getStringExtra("url"));

        // Ends the free drawing, which must lead to FreeDrawShareActivity rather than
        // ShareActivity.
        engineCalls(game, "returnToShareMedia", "dog", "freedraw", new byte[] {5, 5}, drawingFile(), "{}");
        Intent shareIntent = Draw2TestSupport.nextStartedActivity(10000);
        assertEquals(FreeDrawShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        FreeDrawShareActivity share = Robolectric.buildActivity(FreeDrawShareActivity.class, shareIntent).setup().get();

        // The recent-users screen lists the friend; choosing them and tapping done hands the choice back.
        share.findViewById(R.id.share_selectusers_button).performClick();
        // Started for a result, and its request code is kept to deliver the choice back below.
        ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(RecentMultiSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        RecentMultiSelectActivity select = Robolectric.buildActivity(RecentMultiSelectActivity.class, pick.intent).setup().get();
        ListView users = (ListView) select.findViewById(R.id.listview);
        int row = -1;
        // Stops at the first row holding the friend. Rows that are not MSCells, or that carry no
        // user, are skipped.
        for (int i = 0; i < users.getAdapter().getCount() && row < 0; i++) {
            Object item = users.getAdapter().getItem(i);
            if (item instanceof MSCell && ((MSCell) item).user != null && friend.equals(((MSCell) item).user.getUserId())) {
                row = i;
            }
        }
        assertTrue("the friend is not listed", row >= 0);
        users.performItemClick(users.getAdapter().getView(row, null, users), row, row);
        select.findViewById(R.id.done_button).performClick();
        // Robolectric does not pass results between activities built by hand, so the select
        // screen's recorded result is delivered to the share screen with the original request
        // code.
        shadowOf(share).callOnActivityResult(pick.requestCode, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The cell's details show how many users were chosen, here "1".
        assertEquals("1", ((UserSettingsCell) share.findViewById(R.id.share_selectusers_button)).getDetails().getText().toString());

        ((EditText) share.findViewById(R.id.caption)).setText("my dog " + me);
        share.findViewById(R.id.share_done).performClick();

        assertTrue("the drawing was not shared", Draw2TestSupport.waitFor(() -> postedWithCaption("my dog " + me) != null, 20000));
        JSONObject posted = postedWithCaption("my dog " + me);
        // The posted item's JSON must name the friend's id among its recipients.
        assertTrue(posted.toString(), posted.toString().contains(friend));
    }

    @Test
    public void clearingTheSearchOnTheRecentUsersScreenListsEveryoneAgain() throws Exception {
        startWithAGame();
        // An empty list of already selected users, so the screen starts with nobody chosen.
        Intent intent = new Intent(SomethingApplication.getInstance(), RecentMultiSelectActivity.class)
                .putStringArrayListExtra(MultiSelectBaseActivity.SELECTED_USERS_KEY, new ArrayList<String>());
        RecentMultiSelectActivity select = Robolectric.buildActivity(RecentMultiSelectActivity.class, intent).setup().get();
        ListView users = (ListView) select.findViewById(R.id.listview);
        // The unfiltered count, which clearing the search must restore.
        int everyone = users.getCount();
        EditText search = (EditText) select.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_search);

        search.setText("nobody by this name");
        // A name matching nobody must shrink the list below that count.
        assertTrue(Draw2TestSupport.waitFor(() -> users.getCount() < everyone, 10000));
        search.setText("");
        // The condition never holds, so this just waits 200 ms for the cleared filter to apply,
        // and its result is ignored.
        Draw2TestSupport.waitFor(() -> false, 200);
        // Clearing the search must list every user again.
        assertEquals(everyone, users.getCount());
    }

}
