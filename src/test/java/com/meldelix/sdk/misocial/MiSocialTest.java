/*
 * Drives MiSocial end to end through its Facebook path under Robolectric. Each test connects the
 * user 100200 through StandInFacebook, then publishes a post, sends a request, adds a neighbor or
 * lists friends. It checks both the listener's answer and what StandInFacebook or StandInServer
 * recorded. Every MiSocial call answers through a SocialResponseListener, so the tests pass an
 * Answer and block in await, which keeps idling the main looper until a callback arrives. Calls
 * that open a Facebook dialog need send() to press its button before awaiting. setUp must clear
 * the process-wide MiSocial and FacebookWrapper singletons and the active Session before
 * initialize, or state from an earlier test carries over.
 */
package com.meldelix.sdk.misocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.StandInFacebook;
import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;
import com.meldelix.sdk.snwrappers.FacebookWrapper;
import com.meldelix.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** MiSocial over the Facebook stand-in and the stand-in server, as the app's login uses it. */
@RunWith(RobolectricTestRunner.class)
public class MiSocialTest {

    private static final String FB_APP_ID = "fb-app-1";

    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // CoreTestSupport is started first; initialize below takes its APP_ID, and anonymousLogin
        // in a test also goes through it.
        CoreTestSupport.start();
        // MiSocial and the Facebook wrapper are one per process: start them again in this test.
        MiSocial.sMiSocialInstance = null;
        // sWrapper is a private static of FacebookWrapper, so reflection sets it to null;
        // otherwise the wrapper kept from an earlier test would serve this one.
        Field wrapper = FacebookWrapper.class.getDeclaredField("sWrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        // The tests read getPosts().get(0) and getRequests().get(0), which assumes the active
        // Session is cleared and StandInFacebook holds nothing from earlier tests.
        Session.setActiveSession(null);
        StandInFacebook.reset();
        // Two users who are friends: 100200 is the one who signs in, and 100300 is the friend that
        // requests and friend listings target.
        StandInFacebook.putUser("100200", "Ann", "Lee");
        StandInFacebook.putUser("100300", "Bo", "Park");
        StandInFacebook.addFriends("100200", "100300");

        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Dropping any stored Facebook session keeps a session saved by an earlier test from
        // letting connect or hasSession pass without a sign-in.
        UserSessionManager.getInstance(mActivity).deleteSession(SNID.Facebook);
        MiSocial.initialize(mActivity, CoreTestSupport.APP_ID, "login-1");
    }

    @Test
    public void connectPostAndDisconnectOnFacebook() throws Exception {
        // connect returns the zid that MiSocial got for the Facebook user, and the session manager
        // must hold that same zid as its DAPI user.
        String zid = connect();
        assertEquals(zid, UserSessionManager.getInstance(mActivity).getSession(SNID.Facebook).getDapiUser());
        assertEquals("100200", MiSocial.getSessionMap(SNID.Facebook).get("user_id"));

        // The feed dialog answers only after send() presses its button; the answered value is the
        // post id, matched against the stored post below.
        Answer<String> posted = new Answer<String>();
        MiSocial.publishFeedOnSN(mActivity, SNID.Facebook, "A cat", "Drawn by Ann", "Guess it", null, null, posted);
        send();
        assertNotNull(posted.await());
        JSONObject post = StandInFacebook.getPosts().get(0);
        assertEquals("100200", post.getString("from"));
        assertEquals("A cat", post.getString("name"));
        assertEquals(posted.value, post.getString("id"));

        // Disconnecting must both drop the stored session and clear the token of the Facebook
        // Session that stays active.
        Answer<Integer> disconnected = new Answer<Integer>();
        MiSocial.disconnectFromSN(SNID.Facebook, disconnected);
        disconnected.await();
        assertFalse(UserSessionManager.getInstance(mActivity).hasSession(SNID.Facebook));
        assertNull(Session.getActiveSession().getAccessToken());
    }

    @Test
    public void aRequestGoesToTheChosenFriends() throws Exception {
        connect();

        // The answer groups recipients by the request id that came back; with one recipient there
        // is one key, so the first key is the request id.
        Answer<HashMap<String, ArrayList<Friend>>> sent = new Answer<HashMap<String, ArrayList<Friend>>>();
        MiSocial.sendRequestToFriendsWithSnuids(mActivity, SNID.Facebook, new JSONArray().put("100300"),
                "Draw with me", "Invite", null, sent);
        send();

        HashMap<String, ArrayList<Friend>> groups = sent.await();
        String requestId = groups.keySet().iterator().next();
        assertEquals("100300", groups.get(requestId).get(0).mSNUID);
        JSONObject request = StandInFacebook.getRequests().get(0);
        assertEquals(requestId, request.getString("id"));
        assertEquals("Draw with me", request.getString("message"));
        assertEquals("100300", request.getJSONArray("to").getString(0));
    }

    @Test
    public void aNeighborInviteIsSentForTheConnectedUser() throws Exception {
        connect();
        // A second, anonymous user gives the zid to invite; addNeighbors takes zids, not Facebook
        // uids.
        String friendZid = CoreTestSupport.anonymousLogin(mActivity);

        Answer<ArrayList<Friend>> added = new Answer<ArrayList<Friend>>();
        MiSocial.addNeighbors(SNID.Facebook, new JSONArray().put(friendZid), added);
        added.await();

        // Reading the sent invites back must name the invited zid, which shows the invite was
        // stored for the connected user.
        Answer<ArrayList<Friend>> sentInvites = new Answer<ArrayList<Friend>>();
        MiSocial.getSentNeighborInvites(SNID.Facebook, sentInvites);
        assertEquals(friendZid, sentInvites.await().get(0).mZid);
    }

    @Test
    public void theConnectedUsersFriendsAreListed() throws Exception {
        String zid = connect();
        // Seeds the friend's account, zid 30001905 with a uid value ending in 100300, and a
        // friends list for the connected user holding that zid. The one listed Friend must carry
        // both ids and the account's name.
        StandInServer.put("dapi/account/30001905", new JSONObject().put("zid", "30001905").put("username", "Bo")
                .put("network", "1").put("uid", "1:100300"));
        StandInServer.put("dapi/friends/" + zid, new JSONArray().put("30001905"));

        Answer<ArrayList<Friend>> friends = new Answer<ArrayList<Friend>>();
        MiSocial.getFriendsOnSN(SNID.Facebook, friends);

        ArrayList<Friend> listed = friends.await();
        assertEquals(1, listed.size());
        assertEquals("30001905", listed.get(0).mZid);
        assertEquals("100300", listed.get(0).mSNUID);
        assertEquals("Bo", listed.get(0).mName);
    }

    @Test
    public void aRefusedSignInIsReportedAndLeavesNoSession() {
        // With sign-in refused, connectToSN must answer through onError; awaitError's result
        // differs from NONE only if onError ran.
        StandInFacebook.setRefuseSignIn(true);

        Answer<String> connected = new Answer<String>();
        MiSocial.connectToSN(mActivity, SNID.Facebook, FB_APP_ID, connected);

        assertTrue(connected.awaitError() != Answer.NONE);
        assertFalse(UserSessionManager.getInstance(mActivity).hasSession(SNID.Facebook));
    }

    /**
     * Connects as user 100200 and returns the zid MiSocial got; await fails the test if an error
     * came back instead.
     */
    private String connect() {
        Answer<String> connected = new Answer<String>();
        MiSocial.connectToSN(mActivity, SNID.Facebook, FB_APP_ID, connected);
        String zid = connected.await();
        assertNotNull(zid);
        return zid;
    }

    /** The user presses Send on the Facebook dialog that is showing. */
    private static void send() {
        // Idles the main looper first so a dialog posted to it is actually showing; button1 is the
        // dialog's positive button.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no Facebook dialog is showing", dialog != null && dialog.isShowing());
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /** A listener that the test waits on while the main looper runs. */
    static class Answer<T> implements SocialResponseListener<T> {
        /**
         * Marks that onError never ran; using Integer.MIN_VALUE means an error code of 0 still
         * counts as an error.
         */
        static final int NONE = Integer.MIN_VALUE;
        /**
         * Volatile because the callbacks may run on another thread than the one polling done in
         * waitDone.
         */
        volatile boolean done;
        volatile T value;
        volatile int errorCode = NONE;
        volatile String errorMessage;

        @Override
        public void onRequestComplete(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
            errorMessage = message;
            done = true;
        }

        T await() {
            waitDone();
            // Fails with the error code and message when onError ran, so a test that expects
            // success shows why it did not get it.
            assertEquals("error " + errorCode + ": " + errorMessage, NONE, errorCode);
            return value;
        }

        int awaitError() {
            waitDone();
            return errorCode;
        }

        private void waitDone() {
            // Polls up to 1000 times with 20 ms sleeps, about 20 seconds. Each pass idles the main
            // looper so callbacks posted to it run, and the sleep gives other threads time.
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no answer in time", done);
        }
    }
}
