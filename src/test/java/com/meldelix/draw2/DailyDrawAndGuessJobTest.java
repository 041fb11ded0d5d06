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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The daily guess and the daily draw: from their row in the games list into the game, which completes them. */
@RunWith(RobolectricTestRunner.class)
public class DailyDrawAndGuessJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** The daily row the games list shows, once it shows one of this kind. */
    private static DailyItemCell dailyRow(MainActivity main, Class<?> kind) {
        ListView turns = ((PullToRefreshListView) main.findViewById(R.id.turn_list_view)).getRefreshableView();
        DailyItemCell[] found = new DailyItemCell[1];
        Draw2TestSupport.waitFor(() -> {
            for (int i = 0; i < turns.getChildCount(); i++) {
                View child = turns.getChildAt(i);
                if (child instanceof DailyItemCell && kind.isInstance(((DailyItemCell) child).dailyItem)) {
                    found[0] = (DailyItemCell) child;
                    return true;
                }
            }
            return false;
        }, 20000);
        return found[0];
    }

    /** Taps the row; returns the game screen the app opens, with the game it names. */
    private static GameActivity play(DailyItemCell row, String game) {
        row.performClick();
        Intent opened = Draw2TestSupport.nextStartedActivity(20000);
        assertNotNull("no game opened", opened);
        assertEquals(game, opened.getStringExtra("url"));
        return Draw2TestSupport.openGame(opened);
    }

    @Test
    public void theDailyGuessThenTheDailyDrawArePlayedFromTheGamesList() throws Exception {
        String me = "40000061";
        long start = System.currentTimeMillis() / 1000 - 3600;
        // Today's daily content comes with a patch of the runtime setup on the static host, which the app fetches
        // after sign-in and then processes (DependencyManager.onPatchingComplete). The phone's storage is mounted.
        StandInServer.putSetup("en", new JSONObject().put("values", new JSONObject().put("aboutUrls", new JSONObject())
                .put("dailySource", "patch")).put("experiments", new JSONObject()).put("notifications", new JSONObject())
                .put("dailyDraw", new JSONArray().put(new JSONObject().put("timestamp", start).put("duration", 86400).put("word", "sun")))
                .put("dailyGuess", new JSONArray().put(new JSONObject().put("timestamp", start).put("duration", 86400)
                        .put("word", "moon").put("displayWord", "moon"))));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Draw2TestSupport.seedEconomy(me, 100, 0, new String[0]);
        Draw2TestSupport.startMain(me, "dee");
        assertTrue("the economy did not start", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));
        // The patch starts five seconds after sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("the patch brought no setup", Draw2TestSupport.waitFor(() -> DependencyManager.getInstance().getValuesFromSetup() != null
                && "patch".equals(DependencyManager.getInstance().getValuesFromSetup().get("dailySource")), 20000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SMUserPropertiesModel properties = SomethingApplication.getDataManager().getUserPropertiesModel(me);

        // The guess comes first; the engine reads it and reports it guessed.
        GameActivity guess = play(dailyRow(main, DSDailyGuessVO.class), GameActivity.GAME_DAILY_GUESS);
        assertEquals("moon", new JSONObject((String) OpenGameJobTest.engineCalls(guess, "getDailyGuessData")).getString("word"));
        OpenGameJobTest.engineCalls(guess, "completeDailyGuess", true);
        assertEquals(1, properties.getInteger("dailyGuessStreak", 0));

        // Back on the games list, the draw is offered; the engine reads it and reports it drawn.
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameActivity draw = play(dailyRow(back, DSDailyDrawVO.class), GameActivity.GAME_DAILY_DRAW);
        assertEquals("sun", new JSONObject((String) OpenGameJobTest.engineCalls(draw, "getDailyDrawData")).getString("word"));
        OpenGameJobTest.engineCalls(draw, "completeDailyDraw");
        assertEquals(1, properties.getInteger("dailyDrawStreak", 0));
    }
}
