package com.meldelix.sdk.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelix.api.Msc;
import com.meldelix.api.Msc$MscGamesStats;
import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.services.Identities;
import com.meldelix.sdk.msc.api.services.Identity;
import com.meldelix.sdk.msc.api.services.UserPrivacy;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.controllers.GameRecordsController;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.msc.controllers.GamesXpromoController;
import com.meldelix.sdk.msc.controllers.PlayerIdController;
import com.meldelix.sdk.msc.defs.FriendsDefs;
import com.meldelix.sdk.msc.defs.GameRecordsDefs;
import com.meldelix.sdk.msc.defs.ProfilesDefs;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.ui.GamesXpromoInterstitialsActivity;
import com.meldelix.sdk.msc.ui.friends.MSCAddFriendsActivity;
import com.meldelix.sdk.msc.ui.friends.MSCSearchFriendsActivity;
import com.meldelix.sdk.msc.ui.gamerecords.MSCAllGameRecordsActivity;
import com.meldelix.sdk.msc.ui.profile.MSCEditProfileActivity;
import com.meldelix.sdk.msc.ui.profile.MSCEditProfileLocationActivity;
import com.meldelix.sdk.msc.ui.profile.MSCEditProfilePasswordActivity;
import com.meldelix.sdk.msc.ui.profile.MSCEditProfilePrivacyActivity;
import com.meldelix.sdk.msc.ui.profile.MSCEditProfileSelectAvatarActivity;
import com.meldelix.sdk.msc.ui.friends.MSCFriendRequestsActivity;
import com.meldelix.sdk.msc.ui.friends.MSCFriendsActivity;
import com.meldelix.sdk.msc.ui.games.MSCGamesActivity;
import com.meldelix.sdk.msc.ui.lobby.MSCLobbyActivity;
import com.meldelix.sdk.msc.ui.profile.MSCProfileActivity;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.sdk.wfn.manager.R;
import com.meldelix.standin.StandInServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Msc screens of a signed-in WFN user, showing what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class MscScreensTest {

    private Context app;
    private String me;

    @Before
    public void setUp() throws Exception {
        app = MscTestSupport.start();
        me = MscTestSupport.seedAccount("30000011", "ada", "ada@example.com", "secret1");
        MscTestSupport.seedAccount("30000012", "bob", "bob@example.com", "secret2");
        MscTestSupport.signIn(app, "ada@example.com", "secret1");
    }

    /** A refresh still storing rows when the app is torn down would reach the next test's providers. */
    @After
    public void tearDown() throws Exception {
        MscTestSupport.await("requests done", MscTestSupport::requestsDone);
        assertEquals("[]", MscTestSupport.UNCAUGHT.toString());
    }

    /** Two games on the stand-in (stored on the device), and a record of the user in each under the stats key. */
    private void seedTwoGames(String statsKey) throws Exception {
        StandInServer.put("dapi/data/msc.getGames", new JSONArray()
            .put(new JSONObject().put("gmid", "5002").put("name", "Draw2").put("iconurl", "https://static.draw2.example/icon.png"))
            .put(new JSONObject().put("gmid", "5003").put("name", "Words").put("iconurl", "https://static.draw2.example/words.png")));
        GamesController.getSharedInstance(app).getGames().getCursor().close();
        MscTestSupport.await("games", () -> count(GamesController.getSharedInstance(app).getGames().getCursor()) == 2);
        JSONObject stats = new JSONObject().put("wins", 3).put("losses", 1).put("draws", 0).put("numGames", 4).put("numDays", 2);
        StandInServer.put(statsKey, new JSONObject()
            .put("5002", new JSONObject().put("last_ts", "1700000000").put("stats", stats))
            .put("5003", new JSONObject().put("last_ts", "1700000500").put("stats", stats)));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row count of the cursor, which is closed. */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    private static int rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void lobbyShowsMyProfileAndRecordsOnceAndOpensTheFriendsScreen() throws Exception {
        cacheMyProfile();
        StandInServer.put("dapi/data/msc.getGameStats/" + me, new JSONObject().put("5002", new JSONObject().put("last_ts", "1700000000")
            .put("stats", new JSONObject().put("wins", 3).put("losses", 1).put("draws", 0).put("numGames", 4).put("numDays", 2))));
        GameRecordsController.getInstance(app).getUserGameRecords(MscSession.SNID.MeldelixWFN, me).getCursor().close();
        MscTestSupport.await("cached records", () -> count(app.getContentResolver()
            .query(GameRecordsDefs.GameStatsColumns.getContentUri(), null, null, null, null)) == 1);
        MscTestSupport.await("requests done", MscTestSupport::requestsDone);
        final AtomicInteger writes = new AtomicInteger();
        ContentObserver counter = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                writes.incrementAndGet();
            }
        };
        app.getContentResolver().registerContentObserver(ProfilesDefs.ContentColumns.getContentUri(), true, counter);
        app.getContentResolver().registerContentObserver(GameRecordsDefs.GameStatsColumns.getContentUri(), true, counter);
        final MSCLobbyActivity lobby = start(MSCLobbyActivity.class, new Intent());
        MscTestSupport.await("my name", () -> "ada".equals(((TextView) lobby.findViewById(R.id.lobby_list_cell_profile)
            .findViewById(R.id.lobby_cell_title)).getText().toString()));
        // The lobby's refreshes bring what is stored: nothing is written, so its cells' observers do not refresh again.
        MscTestSupport.await("the lobby's requests", () -> writes.get() > 0 || MscTestSupport.requestsDone());
        assertEquals(0, writes.get());
        lobby.findViewById(R.id.lobby_list_cell_friends).performClick();
        assertEquals(MSCFriendsActivity.class.getName(),
            shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsTheUserFromTheServer() throws Exception {
        StandInServer.put("dapi/profile/30000012", new JSONObject().put("firstName", "Bob").put("lastName", "Stone"));
        final MSCProfileActivity profile = start(MSCProfileActivity.class,
            new Intent().putExtra("zid", "30000012").putExtra("profileViewState", 2));
        MscTestSupport.await("profile", () -> "bob".equals(((TextView) profile.findViewById(R.id.profile_username))
            .getText().toString()));
    }

    @Test
    public void lobbyCountsTheFriendsWhenTwoChangesArriveTogether() throws Exception {
        MscTestSupport.seedAccount("30000013", "cyd", "cyd@example.com", "secret3");
        StandInServer.put("dapi/friends/" + me, new JSONArray().put("30000012").put("30000013"));
        MSCLobbyActivity lobby = start(MSCLobbyActivity.class, new Intent());
        final TextView details = (TextView) lobby.findViewById(R.id.lobby_list_cell_friends).findViewById(R.id.lobby_cell_details);
        final String two = Html.fromHtml(app.getString(R.string.MSC_Lobby_cell_Description_Friends_Has_Friends, "2")).toString();
        MscTestSupport.await("two friends", () -> two.equals(details.getText().toString()));
        // Each round is two notifications arriving together.
        for (int i = 0; i < 10; i++) {
            app.getContentResolver().notifyChange(FriendsDefs.FriendColumns.getContentUri(), null);
            app.getContentResolver().notifyChange(FriendsDefs.FriendColumns.getContentUri(), null);
            MscTestSupport.await("the cell's refreshes", () -> !MscTestSupport.running("MSCLobbyCellFriends"));
        }
        assertEquals(two, details.getText().toString());
    }

    @Test
    public void myGameRecordsOpenFromMyProfilesGamesCell() throws Exception {
        seedTwoGames("dapi/data/msc.getGameStats/" + me);
        MSCLobbyActivity lobby = start(MSCLobbyActivity.class, new Intent());
        lobby.findViewById(R.id.lobby_list_cell_profile).performClick();
        final MSCProfileActivity profile = start(MSCProfileActivity.class, shadowOf(lobby).getNextStartedActivity());
        MscTestSupport.await("my profile", () -> "ada".equals(((TextView) profile.findViewById(R.id.profile_username))
            .getText().toString()));
        final ViewGroup mine = (ViewGroup) profile.findViewById(R.id.gamerecords_list_container);
        MscTestSupport.await("my two records shown", () -> mine.getChildCount() == 2 && mine.getHeight() > 0);
        assertEquals("Draw2 3 1 0 1700000000", recordRow(mine.getChildAt(0)));
        assertEquals("Words 3 1 0 1700000500", recordRow(mine.getChildAt(1)));
        assertEquals(View.GONE, mine.getChildAt(0).findViewById(R.id.gamerecords_allgames_opponent_label).getVisibility());
        tap(profile.findViewById(R.id.msc_gamerecords_view));
        MSCAllGameRecordsActivity records = start(MSCAllGameRecordsActivity.class, shadowOf(profile).getNextStartedActivity());
        final ViewGroup list = (ViewGroup) records.findViewById(R.id.all_gamerecords_list_header_container);
        assertEquals(2, list.getChildCount());
        MscTestSupport.await("two rows laid out", () -> list.getChildAt(0).getHeight() > 0 && list.getChildAt(1).getHeight() > 0);
    }

    /** A record row's game name, wins, losses, draws and last played time. */
    private static String recordRow(View row) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] { R.id.gamerecords_allgames_game_label, R.id.gamerecords_allgames_wins_amount, R.id.gamerecords_allgames_losses_amount,
                R.id.gamerecords_allgames_draws_amount, R.id.gamerecords_allgames_last_played_amount }) {
            text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    @Test
    public void anotherPlayersProfileShowsTheirRecordsAndATapOpensThem() throws Exception {
        seedTwoGames("dapi/data/msc.getGameStats/" + me);
        StandInServer.put("dapi/data/msc.getGameStats/30000012", new JSONObject().put("5003", new JSONObject().put("last_ts", "1700000900")
            .put("stats", new JSONObject().put("wins", 4).put("losses", 5).put("draws", 6).put("numGames", 15).put("numDays", 3))));
        final MSCProfileActivity profile = start(MSCProfileActivity.class,
            new Intent().putExtra("zid", "30000012").putExtra("profileViewState", 2));
        final ViewGroup bobs = (ViewGroup) profile.findViewById(R.id.gamerecords_list_container);
        MscTestSupport.await("bob's record shown", () -> bobs.getChildCount() == 1 && bobs.getHeight() > 0
            && "bob".equals(((TextView) bobs.getChildAt(0).findViewById(R.id.gamerecords_allgames_opponent_label)).getText().toString()));
        assertEquals("Words 4 5 6 1700000900", recordRow(bobs.getChildAt(0)));
        assertEquals(app.getString(R.string.me), ((TextView) bobs.getChildAt(0).findViewById(R.id.gamerecords_allgames_me_label)).getText().toString());
        tap(profile.findViewById(R.id.msc_gamerecords_view));
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(MSCAllGameRecordsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("30000012", opened.getStringExtra("zid"));
    }

    @Test
    public void lobbysGamesCellAndFriendsAddButtonOpenTheirScreensOnAFingerTap() throws Exception {
        MscTestSupport.seedAccount("30000013", "cyd", "cyd@example.com", "secret3");
        StandInServer.put("dapi/friends/" + me, new JSONArray().put("30000012").put("30000013"));
        MSCLobbyActivity lobby = start(MSCLobbyActivity.class, new Intent());
        View games = lobby.findViewById(R.id.lobby_list_cell_games);
        tap(games);
        assertEquals(MSCGamesActivity.class.getName(), shadowOf(lobby).getNextStartedActivity().getComponent().getClassName());
        MscTestSupport.await("the lobby cells' refreshes", () -> !MscTestSupport.running("MSCLobbyCellGames")
            && !MscTestSupport.running("MSCLobbyCellProfile") && !MscTestSupport.running("MSCLobbyCellFriends"));
        final MSCFriendsActivity friends = start(MSCFriendsActivity.class, new Intent());
        MscTestSupport.await("friends", () -> rows(friends, R.id.list_friends) == 2);
        View add = friends.findViewById(R.id.friends_add_friends_button);
        tap(add);
        MSCAddFriendsActivity adding = start(MSCAddFriendsActivity.class, shadowOf(friends).getNextStartedActivity());
        View search = adding.findViewById(R.id.add_friend_cell_search);
        tap(search);
        assertEquals(MSCSearchFriendsActivity.class.getName(), shadowOf(adding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendsListShowsTheWfnFriends() throws Exception {
        StandInServer.put("dapi/friends/" + me, new JSONArray().put("30000012"));
        final MSCFriendsActivity friends = start(MSCFriendsActivity.class, new Intent());
        MscTestSupport.await("friends", () -> rows(friends, R.id.list_friends) == 1);
    }

    @Test
    public void confirmingAFriendRequestMakesAFriend() throws Exception {
        // The server state outlives each test: an earlier test made Bob a friend already.
        StandInServer.put("dapi/friends/" + me, new JSONArray());
        StandInServer.put("dapi/friendsPending/" + me, new JSONArray().put("30000012"));
        start(MSCFriendRequestsActivity.class, new Intent());
        MscTestSupport.await("requests stored", () -> count(app.getContentResolver()
            .query(FriendsDefs.FriendRequestsColumns.getContentUri(), null, null, null, null)) == 1);
        // The screen lists the requests stored on device when it opens.
        MSCFriendRequestsActivity requests = start(MSCFriendRequestsActivity.class, new Intent());
        assertEquals(1, rows(requests, R.id.list_friend_requests));
        ListView list = (ListView) requests.findViewById(R.id.list_friend_requests);
        list.getAdapter().getView(0, null, list).findViewById(R.id.friends_cell_add_button).performClick();
        MscTestSupport.await("friend", () -> String.valueOf(StandInServer.get("dapi/friends/" + me)).contains("30000012"));
    }

    @Test
    public void suggestedFriendsKeepTheirPlayHistory() throws Exception {
        MscTestSupport.seedAccount("30000013", "cyd", "cyd@example.com", "secret3");
        StandInServer.put("dapi/friends/" + me, new JSONArray().put("30000012"));
        StandInServer.put("dapi/friends/30000012", new JSONArray().put(me).put("30000013"));
        StandInServer.put("dapi/profile/30000013", new JSONObject().put("playHistory", new JSONObject().put("playCount", 4)
            .put("gamePlayHistory", new JSONObject().put("5002", new JSONObject().put("wins", 3).put("losses", 1).put("total", 4)))));
        FriendsController.getInstance(app).getSuggestedFriends(false, false).getCursor().close();
        MscTestSupport.await("suggested friend stored", () -> count(app.getContentResolver()
            .query(FriendsDefs.FriendsSuggestedColumns.getContentUri(), null, null, null, null)) == 1 && MscTestSupport.requestsDone());
        assertEquals(1, count(FriendsController.getInstance(app).getFriendPlayHistory("30000013", "5002").getCursor()));
    }

    /** Signs in as the sign-in screen does (it records the login type; setUp signed in without it) and caches player 60000012's profile. */
    private void cacheProfileOfPlayer60000012() {
        MSCManager.mLoginTypes.add(MscSession.SNID.MeldelixWFN);
        ContentValues cached = new ContentValues();
        cached.put("zid", "30000012");
        cached.put("playerId", "60000012");
        ProfilesController.getInstance(app).updateProfilesDB(new ContentValues[] { cached });
    }

    @Test
    public void profilesForPlayerIdsFetchTheOnesNotCachedYet() throws Exception {
        cacheProfileOfPlayer60000012();
        ZLNAPI.getProfilesForPlayerIds(Arrays.asList("60000012"), false, null).getCursor().close();
        // Within the refresh interval only the player without a cached profile is fetched.
        ControllerResponse both = ZLNAPI.getProfilesForPlayerIds(Arrays.asList("60000012", "60000013"), false, null);
        both.getCursor().close();
        assertTrue(both.isUpdatePending());
    }

    @Test
    public void cachedProfilesForPlayerIdsExpireAMinuteAfterTheirRefreshThoughReadMeanwhile() throws Exception {
        cacheProfileOfPlayer60000012();
        // Refreshed 30 s before the interval ends.
        SharedPreferences prefs = app.getSharedPreferences("msc_shared_preferences", 0);
        String key = PlayerIdController.PREFS_KEY_PROFILES_LAST_UPDATE;
        prefs.edit().putLong(key, System.currentTimeMillis() - PlayerIdController.REFRESH_INTERVAL_LONG + 30000).commit();
        ControllerResponse fresh = ZLNAPI.getProfilesForPlayerIds(Arrays.asList("60000012"), false, null);
        fresh.getCursor().close();
        assertFalse(fresh.isUpdatePending());
        // 31 s on (the stored time moved back as the clock would move forward) the refresh is over a minute old.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - 31000).commit();
        ControllerResponse expired = ZLNAPI.getProfilesForPlayerIds(Arrays.asList("60000012"), false, null);
        expired.getCursor().close();
        assertTrue(expired.isUpdatePending());
    }

    @Test
    public void profilesForNoPlayerIdsReadAllCachedOnes() throws Exception {
        cacheProfileOfPlayer60000012();
        assertEquals(1, count(ZLNAPI.getProfilesForPlayerIds(null, false, null).getCursor()));
    }

    @Test
    public void associatingWithoutATokenReportsTheServersError() throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        Identities.associate(me, null, new MscResponseListener<List<Identity>>() {
            @Override
            public void onSuccess(MscTaskResult<List<Identity>> result) {
                outcome.set("success: " + result.getResult());
            }

            @Override
            public void onError(MscMeldelixError error) {
                outcome.set(error);
            }
        });
        MscTestSupport.await("associate", () -> outcome.get() != null);
        assertTrue("got " + outcome.get(), outcome.get() instanceof MscMeldelixError);
    }

    @Test
    public void gameStatsOfAUserWithoutGamesReadAsJson() throws Exception {
        StandInServer.put("dapi/data/msc.getUserGamesWithStats", new JSONObject().put("30000012", new JSONObject()));
        CoreTestSupport.Result<List<Msc$MscGamesStats>> stats = new CoreTestSupport.Result<List<Msc$MscGamesStats>>();
        Msc.getSharedInstance(app).getUserGamesWithStats(me, "30000012", stats);
        assertEquals("{}", stats.get().get(0).toString());
    }

    @Test
    public void gamesListShowsTheCatalogue() throws Exception {
        StandInServer.put("dapi/data/msc.getGames", new JSONArray()
            .put(new JSONObject().put("gmid", "5002").put("name", "Draw2").put("packageIds", new JSONArray().put("x.y"))));
        final MSCGamesActivity games = start(MSCGamesActivity.class, new Intent());
        MscTestSupport.await("games", () -> rows(games, R.id.list_games) == 1);
    }

    @Test
    public void aGameWithTwoPackagesLaunchesTheInstalledFirstOneOnATap() throws Exception {
        String installed = app.getPackageName();
        StandInServer.put("dapi/data/msc.getGames", new JSONArray().put(new JSONObject().put("gmid", "5002").put("name", "Draw2")
            .put("url", "market://details?id=" + installed).put("packageIds", new JSONArray().put(installed).put(installed + ".paid"))));
        final MSCGamesActivity games = start(MSCGamesActivity.class, new Intent());
        MscTestSupport.await("games", () -> rows(games, R.id.list_games) == 1 && MscTestSupport.requestsDone());
        ListView list = (ListView) games.findViewById(R.id.list_games);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertEquals(Intent.ACTION_MAIN, shadowOf(games.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void lobbyTurnedOnItsSideShowsOneLobby() throws Exception {
        ActivityController<MSCLobbyActivity> turned = Robolectric.buildActivity(MSCLobbyActivity.class, new Intent()).setup();
        turned.recreate();
        final MSCLobbyActivity lobby = turned.get();
        MscTestSupport.await("the lobby's refreshes", MscTestSupport::requestsDone);
        ViewGroup content = (ViewGroup) lobby.findViewById(android.R.id.content);
        int lobbies = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            lobbies += content.getChildAt(i).findViewById(R.id.lobby_list_cell_profile) != null ? 1 : 0;
        }
        assertEquals(1, lobbies);
    }

    /** Caches the signed-in user's profile the way the profile screen does. */
    private void cacheMyProfile() throws Exception {
        StandInServer.put("dapi/profile/" + me, new JSONObject().put("firstName", "Ada")
            .put("privacy", new JSONObject().put("firstName", "everyone")));
        ProfilesController.getInstance(app).getProfiles(MscSession.SNID.MeldelixWFN, me, false);
        MscTestSupport.await("cached profile", () -> ProfilesController.getInstance(app).getProfiles().length == 1);
    }

    /** Scrolls the view onto the screen (as a finger would) once it is laid out, then taps it with a finger. */
    private static void tap(final View view) {
        MscTestSupport.await("laid out", () -> view.getHeight() > 0);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Draw2TestSupport.fingerTap(view);
    }

    /** Taps the cell's field with a finger, types the text and presses the keyboard's done key. */
    private static void typeInto(View cell, String text) {
        EditText field = (EditText) cell.findViewById(R.id.edit_text);
        tap(field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private MSCEditProfileActivity openEditProfile(Activity host, final String firstName) {
        MSC_UI.showMscEditProfile(host);
        return editorStartedBy(host, firstName);
    }

    /** The editor that the host started, once it shows my first name. */
    private MSCEditProfileActivity editorStartedBy(Activity host, final String firstName) {
        final MSCEditProfileActivity edit = start(MSCEditProfileActivity.class, shadowOf(host).getNextStartedActivity());
        MscTestSupport.await("my first name", () -> firstName.equals(((EditText) edit.findViewById(R.id.profile_first_name)
            .findViewById(R.id.edit_text)).getText().toString()));
        return edit;
    }

    @Test
    public void profileOpensEditProfileAndTheFriendMenuAndItsHeaderGoesBack() throws Exception {
        Activity host = start(Activity.class, new Intent());
        MSC_UI.showMscProfile(host, null, 0);
        final MSCProfileActivity mine = start(MSCProfileActivity.class, shadowOf(host).getNextStartedActivity());
        MscTestSupport.await("my profile", () -> "ada".equals(((TextView) mine.findViewById(R.id.profile_username)).getText().toString()));
        tap(mine.findViewById(R.id.edit_profile_button));
        assertEquals(MSCEditProfileActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        tap(mine.findViewById(R.id.msc_header_back_button));
        assertTrue(mine.isFinishing());
        MSC_UI.showMscProfile(host, "30000012", 1);
        final MSCProfileActivity bobs = start(MSCProfileActivity.class, shadowOf(host).getNextStartedActivity());
        MscTestSupport.await("bob's profile", () -> "bob".equals(((TextView) bobs.findViewById(R.id.profile_username)).getText().toString()));
        tap(bobs.findViewById(R.id.edit_friend_button));
        MscTestSupport.await("friend menu", () -> bobs.getSupportFragmentManager().findFragmentByTag("ZAuthOptionSelectionDialogFragment") != null);
    }

    @Test
    public void theFriendMenuOutlivesATurnWithItsChoices() {
        Activity host = start(Activity.class, new Intent());
        MSC_UI.showMscProfile(host, "30000012", 1);
        ActivityController<MSCProfileActivity> turned = Robolectric.buildActivity(MSCProfileActivity.class,
            shadowOf(host).getNextStartedActivity()).setup();
        final MSCProfileActivity bobs = turned.get();
        MscTestSupport.await("bob's profile", () -> "bob".equals(((TextView) bobs.findViewById(R.id.profile_username)).getText().toString()));
        tap(bobs.findViewById(R.id.edit_friend_button));
        MscTestSupport.await("friend menu", () -> bobs.getSupportFragmentManager().findFragmentByTag("ZAuthOptionSelectionDialogFragment") != null);
        turned.recreate();
        final MSCProfileActivity again = turned.get();
        DialogFragment menu = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("ZAuthOptionSelectionDialogFragment");
        TextView remove = (TextView) menu.getDialog().findViewById(R.id.zauth_dialog_button_one);
        assertEquals(again.getString(R.string.basic_remove_friend), remove.getText().toString());
        assertEquals(View.GONE, menu.getDialog().findViewById(R.id.zauth_dialog_button_three).getVisibility());
        // The menu's listener was the profile screen the turn replaced: a choice only closes the menu.
        remove.performClick();
        MscTestSupport.await("menu closed", () -> again.getSupportFragmentManager().findFragmentByTag("ZAuthOptionSelectionDialogFragment") == null);
    }

    @Test
    public void editProfileStoresTheNamesAndTheLocationTypedIn() throws Exception {
        StandInServer.put("dapi/profile/" + me, new JSONObject().put("firstName", "Ada").put("lastName", "King"));
        MSCEditProfileActivity edit = openEditProfile(start(Activity.class, new Intent()), "Ada");
        typeInto(edit.findViewById(R.id.profile_first_name), "Grace");
        typeInto(edit.findViewById(R.id.profile_last_name), "Hopper");
        MscTestSupport.await("names stored", () -> String.valueOf(StandInServer.get("dapi/profile/" + me)).contains("\"firstName\":\"Grace\"")
            && String.valueOf(StandInServer.get("dapi/profile/" + me)).contains("\"lastName\":\"Hopper\""));
        storeLocationByFinger(edit, "10115");
    }

    @Test
    public void locationScreenOpensForAProfileWhoseLocationIsAZipCode() throws Exception {
        // The location the screen stores is the zip code typed in; the device has a GPS provider.
        StandInServer.put("dapi/profile/" + me, new JSONObject().put("firstName", "Ada").put("location", "10115"));
        MSCEditProfileActivity edit = openEditProfile(start(Activity.class, new Intent()), "Ada");
        tap(edit.findViewById(R.id.profile_location));
        MSCEditProfileLocationActivity location = start(MSCEditProfileLocationActivity.class, shadowOf(edit).getNextStartedActivity());
        assertTrue(location.findViewById(R.id.profile_zipcode_settings).isShown());
    }

    /** A finger on the editor's location cell, the zip code typed on its screen, then stored on the server. */
    private void storeLocationByFinger(MSCEditProfileActivity edit, String zip) {
        tap(edit.findViewById(R.id.profile_location));
        MSCEditProfileLocationActivity location = start(MSCEditProfileLocationActivity.class, shadowOf(edit).getNextStartedActivity());
        typeInto(location.findViewById(R.id.profile_zipcode_settings), zip);
        MscTestSupport.await("location stored", () -> String.valueOf(StandInServer.get("dapi/profile/" + me)).contains("\"location\":\"" + zip + "\""));
    }

    @Test
    public void accountEditorFromTheSdkCallReachesEveryCellAndStoresTheLocationTypedIn() throws Exception {
        StandInServer.put("dapi/profile/" + me, new JSONObject().put("firstName", "Ada"));
        MSCLobbyActivity lobby = start(MSCLobbyActivity.class, new Intent());
        ZLNAPI.showUI(ZLNAPI.WfnContentType.WfnContentTypeEditProfileAccount, lobby);
        MSCEditProfileActivity edit = editorStartedBy(lobby, "Ada");
        assertEquals(2, edit.getIntent().getIntExtra("view_type", 0));
        tap(edit.findViewById(R.id.profile_mobile_number).findViewById(R.id.edit_text));
        assertTrue(edit.findViewById(R.id.profile_mobile_number).findViewById(R.id.edit_text).hasFocus());
        storeLocationByFinger(edit, "80331");
    }

    @Test
    public void editProfilePrivacyStoresTheChosenSetting() throws Exception {
        // A profile whose privacy was never set.
        StandInServer.put("dapi/profile/" + me, new JSONObject().put("firstName", "Ada"));
        MSCEditProfileActivity edit = openEditProfile(start(Activity.class, new Intent()), "Ada");
        tap(((ViewGroup) edit.findViewById(R.id.privacy_settings_menu)).getChildAt(0));
        MSCEditProfilePrivacyActivity privacy = start(MSCEditProfilePrivacyActivity.class, shadowOf(edit).getNextStartedActivity());
        tap(privacy.findViewById(R.id.profile_privacy_first_name));
        Spinner picker = (Spinner) privacy.findViewById(R.id.profile_privacy_spinner);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.setSelection(2);
        MscTestSupport.await("privacy stored", () -> String.valueOf(StandInServer.get("dapi/profile/" + me))
            .contains("\"firstName\":\"" + UserPrivacy.getValue(privacy.getString(R.string.privacy_only_me)) + "\""));
        assertEquals(privacy.getString(R.string.privacy_only_me), ((EditText) privacy.findViewById(R.id.profile_privacy_first_name)
            .findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void editProfileAvatarStoresThePickedPicture() {
        MSCEditProfileSelectAvatarActivity avatar = start(MSCEditProfileSelectAvatarActivity.class, new Intent());
        GridView grid = (GridView) avatar.findViewById(R.id.msc_select_avatar_grid);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        MscTestSupport.await("avatar stored", () -> String.valueOf(StandInServer.get("dapi/profile/" + me))
            .contains("profile_pic_premade_"));
        assertTrue(avatar.isFinishing());
    }

    @Test
    public void editProfilePasswordChangesThePassword() throws Exception {
        MSCEditProfilePasswordActivity password = start(MSCEditProfilePasswordActivity.class, new Intent());
        for (int[] cell : new int[][] { { R.id.profile_password_old, 1 }, { R.id.profile_password_new, 2 }, { R.id.profile_password_confirm, 2 } }) {
            ((EditText) password.findViewById(cell[0]).findViewById(R.id.edit_text)).setText(cell[1] == 1 ? "secret1" : "secret99");
        }
        password.findViewById(R.id.profile_change_password_btn).performClick();
        MscTestSupport.await("password changed", () -> String.valueOf(StandInServer.get("dapi/account/" + me)).contains("secret99"));
    }

    @Test
    public void friendsScreenAcceptsARequestAndSearchesForAFriend() throws Exception {
        MscTestSupport.seedAccount("30000013", "cyd", "cyd@example.com", "secret3");
        StandInServer.put("dapi/friends/" + me, new JSONArray());
        StandInServer.put("dapi/friendsPending/" + me, new JSONArray().put("30000012"));
        final MSCFriendsActivity friends = start(MSCFriendsActivity.class, new Intent());
        MscTestSupport.await("request cell", () -> friends.findViewById(R.id.friends_header_cell_add_button) != null);
        friends.findViewById(R.id.friends_header_cell_add_button).performClick();
        MscTestSupport.await("friend", () -> String.valueOf(StandInServer.get("dapi/friends/" + me)).contains("30000012"));
        friends.findViewById(R.id.friends_add_friends_button).performClick();
        MSCAddFriendsActivity add = start(MSCAddFriendsActivity.class, shadowOf(friends).getNextStartedActivity());
        add.findViewById(R.id.add_friend_cell_search).performClick();
        Intent searchIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(MSCSearchFriendsActivity.class.getName(), searchIntent.getComponent().getClassName());
        final MSCSearchFriendsActivity search = start(MSCSearchFriendsActivity.class, searchIntent);
        ((EditText) search.findViewById(R.id.search_friends_text)).setText("cyd");
        search.findViewById(R.id.search_friends_button).performClick();
        MscTestSupport.await("search result", () -> search.findViewById(R.id.search_friends_result_cell).getVisibility() == View.VISIBLE);
        assertEquals("cyd", ((TextView) search.findViewById(R.id.friends_cell_user_name)).getText().toString());
    }

    @Test
    public void gameRecordsListTheUsersRecordPerGame() throws Exception {
        seedTwoGames("dapi/data/msc.getGameStats");
        start(MSCAllGameRecordsActivity.class, new Intent().putExtra("zid", me));
        MscTestSupport.await("records stored", () -> count(app.getContentResolver()
            .query(GameRecordsDefs.GameStatsColumns.getContentUri(), null, null, null, null)) == 2);
        // The screen shows the records stored on device when it opens.
        MSCAllGameRecordsActivity records = start(MSCAllGameRecordsActivity.class, new Intent().putExtra("zid", me));
        assertEquals(2, ((ViewGroup) records.findViewById(R.id.all_gamerecords_list_header_container)).getChildCount());
    }

    @Test
    public void crossPromoInterstitialShowsThePromoAndClosesWithOk() throws Exception {
        StandInServer.put("dapi/data/msc.getPromo", new JSONObject().put("version", 2).put("waitTime", 0).put("games",
            new JSONObject().put("5003", new JSONObject().put("asset_square", "https://static.draw2.example/words_sq.png")
                .put("asset_full", "https://static.draw2.example/words.png").put("install_url", "market://details?id=com.words")
                .put("play_url", new JSONArray().put("com.words")))));
        byte[] banner = Files.readAllBytes(Paths.get("src/main/res/drawable/notif_pencil.png"));
        StandInServer.putFile("static.draw2.example", "words.png", banner);
        StandInServer.putFile("static.draw2.example", "words_sq.png", banner);
        GamesXpromoController.getInstance(app).fetchPromos(me);
        MscTestSupport.await("promo", () -> GamesXpromoController.getInstance(app).havePromoToDisplay());
        Activity host = start(Activity.class, new Intent());
        assertTrue(MSCManager.getInstance().displayGamesXpromo(host));
        final GamesXpromoInterstitialsActivity promo = start(GamesXpromoInterstitialsActivity.class,
            shadowOf(host).getNextStartedActivityForResult().intent);
        MscTestSupport.await("banner", () -> ((ImageView) promo.findViewById(R.id.games_xpromo_banner_view)).getDrawable() != null);
        promo.findViewById(R.id.games_xpromo_banner_view).performClick();
        assertEquals("market://details?id=com.words", shadowOf(promo).getNextStartedActivity().getDataString());
        promo.findViewById(R.id.games_xpromo_close_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());
    }
}
