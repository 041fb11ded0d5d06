/*
 * Drives Facebook sharing end to end under Robolectric. signIn seeds three Facebook users, two
 * friendships and a server user for the friend who has the app, then starts the main screen as a
 * player the server already joins to Facebook user 555001. It also writes a setup file with both
 * notification kinds off before processSetup reads it. connect walks the screens the user passes,
 * from the sharing toggle through the Facebook sign-in to the publish-permission activity, and
 * returns only once FacebookManager holds that permission. The test calls connect, loads friends,
 * checks both kinds of friend in the user cache and posts a picture that must arrive as one photo
 * post.
 */
package com.meldelix.draw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.StandInFacebook;
import com.meldelix.draw2.activity.SMFacebookActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.settings.SettingsActivity;
import com.meldelix.draw2.ui.settings.SettingsSharingActivity;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.standin.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Facebook connect from the sharing settings, the friends it brings and a feed post, through FacebookManager. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobTest {

    /** A signed-in player whose Facebook user (555001) has a friend without the app and one with it. */
    @Before
    public void signIn() throws Exception {
        StandInServer.ensureStarted();
        // Clears users and posts from earlier tests, so the later check that exactly one post
        // exists sees only this test's post.
        StandInFacebook.reset();
        StandInFacebook.putUser("555001", "Fay", "Book");
        StandInFacebook.putUser("555002", "Gus", "Nogame");
        StandInFacebook.putUser("555003", "Hal", "Player");
        // 555001 befriends both users, but only 555003 has the app installed; the test later
        // expects 555003 among the cached Facebook friends and 555002 among the Facebook-only
        // ones.
        StandInFacebook.addFriends("555001", "555002");
        StandInFacebook.addFriends("555001", "555003");
        StandInFacebook.setAppInstalled("555003", true);
        // The nanoTime suffix gives each run a fresh user id, so keys on the shared server never
        // collide with another test's users.
        String hal = "hal" + System.nanoTime();
        // This server record ties a player to Facebook id 555003, the friend the test expects to
        // find as a player.
        StandInServer.put("users/" + hal, new JSONObject().put("userId", hal).put("fbId", "555003")
                .put("username", "hal").put("displayName", "Hal P"));
        String zid = "fb" + System.nanoTime();
        // The server already joins this Facebook user to the account (a network identity it has not seen
        // gets a player of its own, which opens msc's player-id conflict screen).
        StandInServer.put("dapi/index/uid/1/555001", zid);
        // Must run after the index entry above is stored, so the app finds the Facebook user
        // already joined to zid.
        Draw2TestSupport.startMain(zid, "fay");
        // The patched runtime setup, with its notification settings (read when friends are refreshed).
        File patcher = new File(DependencyManager.getPatcherPath());
        // Files.write does not create missing parent directories, so the patcher directory is made
        // first.
        patcher.mkdirs();
        // The JSON after the prefix holds empty values, experiments and quests, with install and
        // lapser notifications disabled; it must be on disk before processSetup runs below.
        Files.write(new File(patcher, "setup_en.json").toPath(), ("setupXXXXXXXXXX{\"values\":{},\"experiments\":{},"
                + "\"questList\":[],\"notifications\":{\"install\":{\"enabled\":false},\"lapser\":{\"enabled\":false}}}")
                .getBytes(StandardCharsets.UTF_8));
        DependencyManager.getInstance().processSetup();
    }

    /** Turns Facebook sharing on in the settings: Facebook sign-in, then the publish permission. */
    public static void connect() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Draw2TestSupport.click(settings, R.id.settings_sharing);
        // The sharing screen is built from the intent the settings click started, so it receives
        // whatever that click put in it.
        SettingsSharingActivity sharing = Robolectric.buildActivity(SettingsSharingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        sharing.facebookToggle.setToggleState(true);

        // The sign-in may start after a delay once the toggle turns on, so the test waits up to
        // 20000 ms for the next started activity.
        Intent login = Draw2TestSupport.nextStartedActivity(20000);
        assertNotNull("no Facebook sign-in", login);
        assertEquals(ZAuthAccountActivity.class.getName(), login.getComponent().getClassName());
        // Building ZAuthAccountActivity from its intent completes the sign-in, which leads to the
        // publish-permission request checked next.
        Robolectric.buildActivity(ZAuthAccountActivity.class, login).setup();
        Intent permission = Draw2TestSupport.nextStartedActivity(30000);
        assertNotNull("no publish permission request", permission);
        assertEquals(SMFacebookActivity.class.getName(), permission.getComponent().getClassName());
        Robolectric.buildActivity(SMFacebookActivity.class, permission).setup();
        // Callers depend on connect returning only once publish permission is held, or the 20000
        // ms wait fails the assertion.
        assertTrue(Draw2TestSupport.waitFor(() -> FacebookManager.getInstance().hasPublishPermission(), 20000));
    }

    /**
     * One chain, as the user meets it: connecting opens the Facebook session and grants publishing, the
     * friends load as the main screen loads them, and a shared drawing goes to the Facebook wall.
     */
    @Test
    public void connectThenFriendsThenAFeedPost() throws Exception {
        connect();
        assertTrue(FacebookManager.getInstance().isSessionOpen());
        assertTrue(AppCredentials.SHARED_INSTANCE.isFacebookConnected());

        // What MainActivity asks for when it loads for a Facebook-connected user.
        FacebookManager.getInstance().fetchFriends(new FriendsLoadedCallback(null));
        SMUserCacheModel users = SomethingApplication.getDataManager().getUserCacheModel();
        // Waits for the app friend first; the Facebook-only friend is then checked at once, on the
        // assumption that the same load filled both lists.
        assertTrue("no app friend", Draw2TestSupport.waitFor(() -> hasFbId(users.getAllCachedFacebookFriends(), "555003"), 20000));
        assertTrue("no friend without the app", hasFbId(users.getFacebookOnlyFriends(), "555002"));

        File picture = new File(SomethingApplication.getAppContext().getCacheDir(), "drawing.png");
        // Three bytes are enough: only the post's sender, edge and message are checked, never the
        // picture content.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        SomethingApplication.getDataManager().getShareManager().postToFacebook("cat", picture);
        assertTrue("no post", Draw2TestSupport.waitFor(() -> StandInFacebook.getPosts().size() == 1, 20000));
        JSONObject post = StandInFacebook.getPosts().get(0);
        // The post must come from the connected user 555001, on the photos edge, carrying the text
        // passed to postToFacebook.
        assertEquals("555001", post.optString("from"));
        assertEquals("photos", post.optString("edge"));
        assertEquals("cat", post.optString("message"));
    }

    /**
     * Linear scan returning true on the first user whose fbId matches; an empty list gives false,
     * and a user with a null fbId cannot match because equals is called on the argument.
     */
    private static boolean hasFbId(java.util.List<SMUserVO> users, String fbId) {
        for (SMUserVO user : users) {
            if (fbId.equals(user.getFbId())) {
                return true;
            }
        }
        return false;
    }
}
