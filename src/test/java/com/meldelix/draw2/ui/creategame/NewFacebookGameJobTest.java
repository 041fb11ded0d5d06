/*
 * Walks from connecting Facebook in the sharing settings to starting a game with a Facebook friend
 * who plays. StandInFacebook is reset and given two users who are friends, with the app installed
 * only for Gil. StandInServer gets Gil's record with his Facebook id, plus an index from Flo's
 * Facebook id to the signed-in user's id. Each step waits on a condition with a timeout before the
 * next screen is built, because the economy start, sign-in and friend loading finish in the
 * background. NewGameSupport then checks that the game opened.
 */
package com.meldelix.draw2.ui.creategame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.StandInFacebook;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.FacebookManager;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.activity.SMFacebookActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.settings.SettingsActivity;
import com.meldelix.draw2.ui.settings.SettingsSharingActivity;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new game with a Facebook friend who plays (CreateGameFacebookActivity), after connecting Facebook. */
@RunWith(RobolectricTestRunner.class)
public class NewFacebookGameJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static int rowOf(ListAdapter adapter, String userId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A row may hold a SearchResult that wraps the user, or the user itself; both cases
            // are reduced to the SMUserVO before the ids are compared.
            Object user = item instanceof com.meldelix.draw2.SearchResult ? ((com.meldelix.draw2.SearchResult) item).user : item;
            if (user instanceof SMUserVO && userId.equals(((SMUserVO) user).getUserId())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aGameWithAFacebookFriendWhoPlays() throws Exception {
        String me = "40000051";
        String friend = "40000052";
        StandInFacebook.reset();
        StandInFacebook.putUser("555101", "Flo", "Book");
        StandInFacebook.putUser("555102", "Gil", "Player");
        StandInFacebook.addFriends("555101", "555102");
        StandInFacebook.setAppInstalled("555102", true);
        StandInServer.put("users/" + friend, new JSONObject().put("userId", friend).put("fbId", "555102")
                .put("username", "gil").put("displayName", "Gil P").put("privacy", new JSONObject()));
        StandInServer.put("dapi/index/uid/1/555101", me);
        Draw2TestSupport.seedEconomy(me, 100, 0, new String[0]);
        Draw2TestSupport.startMain(me, "flo");
        // The main screen settles (the economy is up) before the user goes to the settings.
        assertTrue("the economy did not start", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));

        // Facebook is connected from the sharing settings.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Draw2TestSupport.click(settings, R.id.settings_sharing);
        SettingsSharingActivity sharing = Robolectric.buildActivity(SettingsSharingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Turning the toggle on starts the sign-in flow: ZAuthAccountActivity first, then
        // SMFacebookActivity. Each is built from the next started activity within its timeout, and
        // after that the publish permission is expected.
        sharing.facebookToggle.setToggleState(true);
        Robolectric.buildActivity(ZAuthAccountActivity.class, Draw2TestSupport.nextStartedActivity(20000)).setup();
        Robolectric.buildActivity(SMFacebookActivity.class, Draw2TestSupport.nextStartedActivity(30000)).setup();
        assertTrue(Draw2TestSupport.waitFor(() -> FacebookManager.getInstance().hasPublishPermission(), 20000));

        // The main screen loads the friends; the new-game screen lists those who play.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("the friends did not load", Draw2TestSupport.waitFor(() -> SomethingApplication.getDataManager().getUserCacheModel()
                .getAllCachedFacebookFriends().stream().anyMatch(user -> friend.equals(user.getUserId())), 20000));
        CreateGameActivity create = NewGameSupport.openCreateGame(main);
        Draw2TestSupport.fingerTap(create.findViewById(R.id.create_game_facebook_cell));
        Intent friendsIntent = shadowOf(create).getNextStartedActivity();
        assertEquals(CreateGameFacebookActivity.class.getName(), friendsIntent.getComponent().getClassName());
        CreateGameFacebookActivity friends = Robolectric.buildActivity(CreateGameFacebookActivity.class, friendsIntent).setup().get();
        assertTrue("the friend who plays is not listed", Draw2TestSupport.waitFor(() -> friends.findViewById(R.id.user_list_view) != null
                && rowOf(((ListView) friends.findViewById(R.id.user_list_view)).getAdapter(), friend) >= 0, 20000));
        ListView list = (ListView) friends.findViewById(R.id.user_list_view);
        int row = rowOf(list.getAdapter(), friend);
        // Tapping the friend's row creates the game with that friend.
        list.performItemClick(null, row, row);

        NewGameSupport.assertGameOpened(me, friend);
        // Creating the game from this screen records it with the FACEBOOK method.
        assertEquals("FACEBOOK", SomethingApplication.getDataManager().getMatchListModel().getCurrentMatch().getMethod());
    }
}
