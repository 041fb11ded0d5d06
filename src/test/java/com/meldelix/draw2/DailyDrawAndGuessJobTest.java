/*
 * Drives the daily guess, the daily draw and the guess challenge end to end. The test seeds the
 * StandInServer with an account, a Facebook user and a setup patch carrying the day's content,
 * then signs in through Draw2TestSupport. It opens each item from its row in the games list: row
 * waits for a matching cell, and play taps it, checks the GameActivity that starts and runs it.
 * The test then calls the engine's methods as the game would. Each completion is checked on the
 * user's properties model and, at the end, on the blob the properties sync writes. The steps must
 * run in order, because each reuses the signed-in state, the patched setup and the properties left
 * by the one before.
 */
package com.meldelix.draw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.facebook.StandInFacebook;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.daily.DSDailyDrawVO;
import com.meldelix.draw2.model.daily.DSDailyGuessVO;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.standin.StandInServer;

import java.time.Duration;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The daily guess, the daily draw and the guess challenge: from their row in the games list into the game, which completes them. */
@RunWith(RobolectricTestRunner.class)
public class DailyDrawAndGuessJobTest {

    @BeforeClass
    public static void server() {
        // Started once per class and shared by its tests, so each test seeds its own keys.
        StandInServer.ensureStarted();
    }

    /** The row of the games list that shows this kind of item, once the list shows one. */
    private static View row(MainActivity main, Predicate<View> kind) {
        ListView turns = ((PullToRefreshListView) main.findViewById(R.id.turn_list_view)).getRefreshableView();
        // A one-element array lets the lambda hand the found child out, since a lambda cannot
        // assign a local variable.
        View[] found = new View[1];
        // The list fills as the worker thread and HTTP replies run while waitFor idles the main
        // looper; on timeout, waitFor's false is ignored, found[0] stays null and the caller gets
        // null.
        Draw2TestSupport.waitFor(() -> {
            // Only attached children are searched, that is, rows laid out on screen, not every
            // item in the adapter.
            for (int i = 0; i < turns.getChildCount(); i++) {
                if (kind.test(turns.getChildAt(i))) {
                    found[0] = turns.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 20000);
        return found[0];
    }

    private static Predicate<View> daily(Class<?> kind) {
        // Matches a DailyItemCell whose dailyItem is of the given class; for example,
        // DSDailyGuessVO picks the guess row and passes over the draw row.
        return child -> child instanceof DailyItemCell && kind.isInstance(((DailyItemCell) child).dailyItem);
    }

    /** Taps the row; returns the game screen the app opens, with the game it names. */
    private static ActivityController<GameActivity> play(View row, String game) {
        row.performClick();
        // The click makes the app start an activity; its intent is taken from the started-activity
        // queue, waiting up to 20 s.
        Intent opened = Draw2TestSupport.nextStartedActivity(20000);
        assertNotNull("no game opened", opened);
        // The "url" extra must name the expected game, so a row that opens another game fails here
        // rather than somewhere inside it.
        assertEquals(game, opened.getStringExtra("url"));
        // runGame sets the device's GL configuration before it builds the activity.
        return Draw2TestSupport.runGame(opened);
    }

    /** A guess challenge of the runtime setup: the word and the drawing the engine replays. */
    private static JSONObject challenge(String word) throws Exception {
        // Each challenge has a single drawing URL made from its word; for example, "owl" gives
        // .../files/owl.
        return new JSONObject().put("word", word).put("displayWord", word)
                .put("drawingUrls", new JSONArray().put("https://share.draw2.example/files/" + word));
    }

    /**
     * The daily guess, the daily draw and the guess challenge (played against Facebook friends, so the user connects
     * Facebook): a wrong, then a right challenge guess. They reach the user's properties on the server, also when the
     * user has left the app.
     */
    @Test
    public void theDailyGuessTheDailyDrawAndTheGuessChallengeArePlayedFromTheGamesList() throws Exception {
        String me = "40000061";
        // This is in seconds and one hour back; with a duration of 86400 s, the daily items'
        // window opened an hour ago and stays open 23 hours more, so both items are current
        // whenever the test runs.
        long start = System.currentTimeMillis() / 1000 - 3600;
        StandInFacebook.reset();
        // The Facebook user's id is "9" followed by the zid, here 940000061.
        StandInFacebook.putUser("9" + me, "Dee", "Daily");
        // The index key maps that Facebook id back to the zid, so the Facebook connection resolves
        // to the same player.
        StandInServer.put("dapi/index/uid/1/9" + me, me);
        // Today's daily content and the guess challenges come with a patch of the runtime setup on the static host,
        // which the app fetches after sign-in and then processes (DependencyManager.onPatchingComplete). The phone's
        // storage is mounted.
        StandInServer.putSetup("en", new JSONObject().put("values", new JSONObject().put("aboutUrls", new JSONObject())
                        .put("dailySource", "patch").put("guessChallenge", new JSONObject().put("challengeType", "streak").put("difficulty", 1)))
                .put("experiments", new JSONObject()).put("notifications", new JSONObject()
                        .put("install", new JSONObject().put("enabled", false)).put("lapser", new JSONObject().put("enabled", false)))
                .put("dailyDraw", new JSONArray().put(new JSONObject().put("timestamp", start).put("duration", 86400).put("word", "sun")))
                .put("dailyGuess", new JSONArray().put(new JSONObject().put("timestamp", start).put("duration", 86400)
                        .put("word", "moon").put("displayWord", "moon")))
                .put("levelOneGuessChallenge", new JSONArray().put(challenge("owl")).put(challenge("fox")).put(challenge("elk"))));
        // Set before startMain so that the app's start already sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Seeds 100 coins, no stars and no goods; the economy's start needs the catalog and
        // billing service seeded here, and the wait below depends on that start.
        Draw2TestSupport.seedEconomy(me, 100, 0, new String[0]);
        Draw2TestSupport.startMain(me, "dee");
        assertTrue("the economy did not start", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));
        // The patch starts five seconds after sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Requiring dailySource to be "patch" ensures the values come from this test's setup and
        // not from one loaded earlier.
        assertTrue("the patch brought no setup", Draw2TestSupport.waitFor(() -> DependencyManager.getInstance().getValuesFromSetup() != null
                && "patch".equals(DependencyManager.getInstance().getValuesFromSetup().get("dailySource")), 20000));
        FacebookJobTest.connect();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same model instance is read after each completion, so the counts asserted below
        // build on each other.
        SMUserPropertiesModel properties = SomethingApplication.getDataManager().getUserPropertiesModel(me);

        // The guess comes first; the engine reads it and reports it guessed.
        GameActivity guess = play(row(main, daily(DSDailyGuessVO.class)), GameActivity.GAME_DAILY_GUESS).get();
        // The engine's getter returns a JSON string, and its word must be the one the setup gave
        // for the daily guess.
        assertEquals("moon", new JSONObject((String) OpenGameJobTest.engineCalls(guess, "getDailyGuessData")).getString("word"));
        OpenGameJobTest.engineCalls(guess, "completeDailyGuess", true);
        // One completed guess takes the streak from 0, the default when the property is absent, to
        // 1.
        assertEquals(1, properties.getInteger("dailyGuessStreak", 0));

        // Back on the games list, the draw is offered; the engine reads it and reports it drawn.
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameActivity draw = play(row(back, daily(DSDailyDrawVO.class)), GameActivity.GAME_DAILY_DRAW).get();
        assertEquals("sun", new JSONObject((String) OpenGameJobTest.engineCalls(draw, "getDailyDrawData")).getString("word"));
        OpenGameJobTest.engineCalls(draw, "completeDailyDraw");
        assertEquals(1, properties.getInteger("dailyDrawStreak", 0));

        // Then the guess challenge: the engine reads the first word. The user leaves the app as the round ends: the
        // engine reports the word missed (-1), then the next one guessed, once the app is in the background (1 s on).
        MainActivity last = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The challenge row is a GameListCell rather than a DailyItemCell, so it needs its own
        // predicate instead of daily().
        ActivityController<GameActivity> challenge = play(row(last, child -> child instanceof GameListCell), GameActivity.GAME_GUESS_CHALLENGE);
        assertEquals("owl", new JSONObject((String) OpenGameJobTest.engineCalls(challenge.get(), "getGuessChallengeData")).getString("word"));
        // Pausing and then stopping puts the game screen in the background before the completions
        // arrive.
        challenge.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A missed word (-1) followed by a guessed one (1): the assertions expect the index to
        // move past both words to 2, and the streak to count only the last guess, giving 1.
        OpenGameJobTest.engineCalls(challenge.get(), "completeGuessChallenge", -1L);
        OpenGameJobTest.engineCalls(challenge.get(), "completeGuessChallenge", 1L);
        assertEquals(2, properties.getInteger("guessChallengeIndex", 0));
        assertEquals(1, properties.getInteger("guessChallengeStreak", 0));

        // The properties' own sync stores what they held; two minutes after the user left, the session ends.
        String blob = "blob/" + SomethingApplication.getAppId() + "/" + me + "/" + me + ":userproperties_" + me;
        // Waits until the synced blob holds the challenge index and its revision equals the
        // model's version, so the stored copy matches the model.
        assertTrue("no sync in the background", Draw2TestSupport.waitFor(() -> String.valueOf(StandInServer.get(blob)).contains("guessChallengeIndex")
                && properties.getVersion() == ((JSONObject) StandInServer.get(blob)).optInt("revision"), 20000));
        // Advancing 120 s of looper time lets the timers run that follow the user's leaving; the
        // blob is checked only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        boolean stored = Draw2TestSupport.waitFor(() -> {
            String onServer = String.valueOf(StandInServer.get(blob));
            // Properties are stored as name and value pairs, so the match looks for a name
            // directly followed by its value in the JSON text, for example
            // "guessChallengeIndex","value":2.
            return onServer.contains("dailyGuessStreak") && onServer.contains("dailyDrawStreak")
                    && onServer.contains("\"guessChallengeIndex\",\"value\":2") && onServer.contains("\"guessChallengeStreak\",\"value\":1");
        }, 20000);
        // On failure, the message prints the whole blob so the missing property can be seen.
        assertTrue("the user's properties on the server: " + StandInServer.get(blob), stored);
    }
}
