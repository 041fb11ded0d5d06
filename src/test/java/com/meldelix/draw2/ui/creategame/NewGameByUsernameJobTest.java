package com.meldelix.draw2.ui.creategame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.draw2.CreateMatchCallback;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.LoadingDialog;
import com.meldelix.draw2.RowTexts;
import com.meldelix.draw2.SearchResult;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.standin.StandInServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new game with a player found by username search (CreateGameUserSearchActivity), after an unknown name failed. */
@RunWith(RobolectricTestRunner.class)
public class NewGameByUsernameJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static int searchRow(ListAdapter adapter, int type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SearchResult && ((SearchResult) adapter.getItem(i)).type == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aGameWithAPlayerFoundByUsername() throws Exception {
        String me = "40000031";
        String friend = "40000032";
        String username = "doodler" + System.nanoTime();
        Draw2TestSupport.seedUser(friend, username);
        StandInServer.put("dapi/account/" + friend, new JSONObject().put("zid", friend).put("username", username)
                .put("email", username + "@example.com").put("password", "secret2").put("network", "104").put("verified", true));
        StandInServer.put("dapi/index/username/" + username, friend);
        StandInServer.put("dapi/player/" + SomethingApplication.getAppId() + "/" + friend, friend);
        Draw2TestSupport.seedEconomy(me, 100, 0, new String[0]);
        CreateGameActivity create = NewGameSupport.openCreateGame(Draw2TestSupport.startMain(me, "pat"));

        Draw2TestSupport.fingerTap(create.findViewById(R.id.create_game_username_cell));
        Intent searchIntent = shadowOf(create).getNextStartedActivity();
        assertEquals(CreateGameUserSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        CreateGameUserSearchActivity search = Robolectric.buildActivity(CreateGameUserSearchActivity.class, searchIntent).setup().get();
        ListView results = (ListView) search.findViewById(R.id.user_list_view);
        ((EditText) search.findViewById(R.id.action_bar_search)).setText("nobody" + me);
        assertTrue(Draw2TestSupport.waitFor(() -> searchRow(results.getAdapter(), SearchResult.searchType) >= 0, 10000));
        int unknown = searchRow(results.getAdapter(), SearchResult.searchType);
        results.performItemClick(null, unknown, unknown);
        String failed = "No results for nobody" + me;
        assertTrue("no answer for an unknown name", Draw2TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null
                && failed.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sm_toast_text)).getText().toString()), 15000));

        ((EditText) search.findViewById(R.id.action_bar_search)).setText(username);
        assertTrue(Draw2TestSupport.waitFor(() -> searchRow(results.getAdapter(), SearchResult.searchType) >= 0
                && username.equals(((SearchResult) results.getAdapter().getItem(searchRow(results.getAdapter(), SearchResult.searchType))).text), 10000));
        int lookup = searchRow(results.getAdapter(), SearchResult.searchType);
        RowTexts.assertApart(results.getAdapter().getView(lookup, null, results));
        results.performItemClick(null, lookup, lookup);
        assertTrue("the player was not found", Draw2TestSupport.waitFor(() -> searchRow(results.getAdapter(), SearchResult.userType) >= 0, 20000));
        int found = searchRow(results.getAdapter(), SearchResult.userType);
        assertEquals(friend, ((SearchResult) results.getAdapter().getItem(found)).user.getUserId());
        RowTexts.assertApart(results.getAdapter().getView(found, null, results));
        results.performItemClick(null, found, found);

        NewGameSupport.assertGameOpened(me, friend);
    }

    @Test
    public void theLoadingShownWhileAGameOpensOffTheMainThreadCloses() throws Exception {
        Draw2TestSupport.seedEconomy("40000034", 100, 0, new String[0]);
        CreateGameActivity create = NewGameSupport.openCreateGame(Draw2TestSupport.startMain("40000034", "pat"));
        Draw2TestSupport.fingerTap(create.findViewById(R.id.create_game_username_cell));
        CreateGameUserSearchActivity search = Robolectric.buildActivity(CreateGameUserSearchActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        CreateMatchCallback opening = new CreateMatchCallback(null, search);

        // The match model reports from its worker: loading the game's drawings, then a game it could not show.
        CountDownLatch reported = new CountDownLatch(1);
        SomethingApplication.getWorkerHandler().post(() -> {
            opening.showProgress("Loading");
            opening.onComplete(null);
            reported.countDown();
        });
        assertTrue(reported.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse("the loading dialog stays open", ShadowDialog.getLatestDialog().isShowing());
    }
}
