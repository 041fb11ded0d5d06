package com.meldelix.draw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The games list (TurnsFragment, the first tab of MainActivity) with its pull-to-refresh and polling. */
@RunWith(RobolectricTestRunner.class)
public class GamesListJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** The games the list shows (its match rows). */
    static List<SMMatchVO> gamesShown(ListView turns) {
        List<SMMatchVO> shown = new ArrayList<SMMatchVO>();
        MatchListAdapter adapter = (MatchListAdapter) ((HeaderViewListAdapter) turns.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getRow(i).match != null) {
                shown.add(adapter.getRow(i).match);
            }
        }
        return shown;
    }

    private static SMMatchVO suggestedShown(ListView turns) {
        for (SMMatchVO match : gamesShown(turns)) {
            if (match.isSuggested()) {
                return match;
            }
        }
        return null;
    }

    /** Opens the app's main screen on the games tab, as the start does for a returning user, and waits for the list. */
    static ListView openGamesList(PullToRefreshListView[] list) {
        Draw2TestSupport.skipTutorials();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        list[0] = (PullToRefreshListView) main.findViewById(R.id.turn_list_view);
        ListView turns = list[0].getRefreshableView();
        DataJobSupport.await("the games list", () -> turns.getAdapter() != null);
        return turns;
    }

    /** The user's pull on the list: a finger drags it down from the top and lets go. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    private static boolean shows(ListView turns, String me, String opponent) {
        return gamesShown(turns).stream().anyMatch(m -> opponent.equals(m.firstOpponentOf(me)));
    }

    @Test
    public void listShowsTheServersGamesRefreshesOnPullAndPollsForSuggestions() throws Exception {
        String me = DataJobSupport.login("hal");
        String first = DataJobSupport.newUserId("ivy");
        String second = DataJobSupport.newUserId("jon");
        DataJobSupport.seedUser(first, "ivy");
        DataJobSupport.seedUser(second, "jon");
        Draw2TestSupport.seedGame(me, first, first);
        PullToRefreshListView[] list = new PullToRefreshListView[1];
        ListView turns = openGamesList(list);
        DataJobSupport.await("the game in the list", () -> shows(turns, me, first));

        Draw2TestSupport.seedGame(me, second, me);
        pullDown(list[0]);
        DataJobSupport.await("the new game after the pull", () -> shows(turns, me, second));

        // Every 20 s the list asks for a new suggested game in place of the one it shows.
        SMMatchVO suggested = suggestedShown(turns);
        assertNotNull(suggested);
        assertTrue(Draw2TestSupport.waitFor(() -> suggestedShown(turns) != suggested, 30000));
    }

    /** The games row on screen of the game with this opponent, once the list shows it. */
    private static MatchListCell rowOf(ListView turns, String me, String opponent) {
        MatchListCell[] row = new MatchListCell[1];
        DataJobSupport.await("the row of the game with " + opponent, () -> {
            for (int i = 0; i < turns.getChildCount(); i++) {
                View child = turns.getChildAt(i);
                if (child instanceof MatchListCell && ((MatchListCell) child).match != null
                        && opponent.equals(((MatchListCell) child).match.firstOpponentOf(me))) {
                    row[0] = (MatchListCell) child;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    @Test
    public void aGamesRowsNudgeAndResignActOnItsGame() throws Exception {
        String me = DataJobSupport.login("kit");
        String opponent = DataJobSupport.newUserId("lou");
        DataJobSupport.seedUser(opponent, "lou");
        // The opponent's turn, and long enough ago that a nudge is due.
        String key = Draw2TestSupport.seedGame(me, opponent, opponent);
        StandInServer.put(key, ((JSONObject) StandInServer.get(key)).put("nudgeTimestamp", System.currentTimeMillis() - 3600000L));
        PullToRefreshListView[] list = new PullToRefreshListView[1];
        ListView turns = openGamesList(list);

        MatchListCell row = rowOf(turns, me, opponent);
        Draw2TestSupport.fingerTap(row.findViewById(R.id.game_nudge));
        String nudges = "turn/" + SomethingApplication.getAppId() + "/nudges";
        DataJobSupport.await("the nudge on the server", () -> String.valueOf(StandInServer.get(nudges)).contains(opponent));

        // A long press on the row shows its resign control; a finger on it resigns the game.
        Draw2TestSupport.fingerPress(row, 1000);
        Draw2TestSupport.fingerTap(row.findViewById(R.id.game_resign));
        DataJobSupport.await("the resign on the server", () -> ((JSONObject) StandInServer.get(key)).optBoolean("resigned"));
    }

    private static int positionOf(MatchListAdapter adapter, String me, String opponent) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getRow(i).match != null && opponent.equals(adapter.getRow(i).match.firstOpponentOf(me))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aRecycledGamesRowShowsOnlyItsOwnOpponentsPicture() throws Exception {
        String me = DataJobSupport.login("max");
        String ned = DataJobSupport.newUserId("ned");
        String oli = DataJobSupport.newUserId("oli");
        for (String opponent : new String[] {ned, oli}) {
            DataJobSupport.seedUser(opponent, opponent);
            StandInServer.put("users/" + opponent, ((JSONObject) StandInServer.get("users/" + opponent))
                    .put("profileUrl", "https://share.draw2.example/files/none-" + opponent));
            Draw2TestSupport.seedGame(me, opponent, opponent);
        }
        ListView turns = openGamesList(new PullToRefreshListView[1]);
        DataJobSupport.await("both games and their players", () -> shows(turns, me, ned) && shows(turns, me, oli)
                && SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(oli) != null);
        MatchListAdapter adapter = (MatchListAdapter) ((HeaderViewListAdapter) turns.getAdapter()).getWrappedAdapter();

        // ned's picture arrives only after his row was recycled for the game with oli.
        MatchListCell row = (MatchListCell) adapter.getView(positionOf(adapter, me, ned), null, turns);
        Bitmap nedsPicture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        row.onBitmapLoaded(nedsPicture, "https://share.draw2.example/files/none-" + ned);
        adapter.getView(positionOf(adapter, me, oli), row, turns);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(nedsPicture, ((BitmapDrawable) row.playerImage.getDrawable()).getBitmap());

        Bitmap olisPicture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        row.onBitmapLoaded(olisPicture, "https://share.draw2.example/files/none-" + oli);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(olisPicture, ((BitmapDrawable) row.playerImage.getDrawable()).getBitmap());
    }

    @Test
    public void aRecycledGamesRowShowsNoNameForAnOpponentNotLoaded() throws Exception {
        String me = DataJobSupport.login("pam");
        String quin = DataJobSupport.newUserId("quin");
        // The server has no user for this opponent, so the app never caches one.
        String rex = DataJobSupport.newUserId("rex");
        DataJobSupport.seedUser(quin, "quin");
        Draw2TestSupport.seedGame(me, quin, quin);
        Draw2TestSupport.seedGame(me, rex, rex);
        ListView turns = openGamesList(new PullToRefreshListView[1]);
        DataJobSupport.await("both games and quin", () -> shows(turns, me, quin) && shows(turns, me, rex)
                && SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(quin) != null);
        MatchListAdapter adapter = (MatchListAdapter) ((HeaderViewListAdapter) turns.getAdapter()).getWrappedAdapter();

        MatchListCell row = (MatchListCell) adapter.getView(positionOf(adapter, me, quin), null, turns);
        TextView name = (TextView) row.findViewById(R.id.title_text);
        assertEquals("quin", name.getText().toString());
        adapter.getView(positionOf(adapter, me, rex), row, turns);
        assertEquals("", name.getText().toString());
    }
}
