/*
 * Runs APIClient against StandInServer under Robolectric and checks how it reacts to a refused
 * token, refused credentials, a ban, server errors and answers made with another salt. Every test
 * follows the same path: DataJobSupport signs in or seeds users, and fetchProfile asks the user
 * cache model for a profile and blocks on await until its callback fires. The assertions then read
 * AppCredentials.SHARED_INSTANCE and StandInServer's stored keys. The credentials singleton is
 * shared between tests, so the tests that end signed out sign in again in their finally blocks.
 */
package com.meldelix.draw2.net;

import static com.meldelix.draw2.model.DataJobSupport.await;
import static com.meldelix.draw2.model.DataJobSupport.login;
import static com.meldelix.draw2.model.DataJobSupport.models;
import static com.meldelix.draw2.model.DataJobSupport.newUserId;
import static com.meldelix.draw2.model.DataJobSupport.seedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventBannedUser;
import com.meldelix.draw2.event.service.SMServiceEventInvalidCredentials;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.standin.StandInServer;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * APIClient's rules: a refused session token (102), refused credentials (103), a banned user (116), retries after
 * server errors, and an answer whose Z-Hash does not match.
 */
@RunWith(RobolectricTestRunner.class)
public class APIClientRulesTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** Asks the user cache for a profile and waits for the answer (null when none came). */
    private static SMUserVO fetchProfile(String userId) {
        // The callback may run on another thread, so the answer is handed over through atomics.
        // found is set before done, so once await sees done, found already holds the answer, or
        // null when the cache answered with null.
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<SMUserVO> found = new AtomicReference<SMUserVO>();
        models().getUserCacheModel().getUser(userId, user -> {
            found.set(user);
            done.set(true);
        });
        await("the profile answer", done::get);
        return found.get();
    }

    @Test
    public void refusedSessionTokenIsDroppedAndTheCallSentAgainWithTheCredentials() throws Exception {
        login("quinn");
        String other = newUserId("rob");
        seedUser(other, "rob");
        // Replaces the token that login obtained with one the server refuses. The assertions show
        // the profile still arrives and a different, non-null token is now held, so the client
        // dropped the refused token and went back to the credentials.
        AppCredentials.SHARED_INSTANCE.setSessionToken("token-the-server-never-issued");
        assertEquals("rob", fetchProfile(other).getUsername());
        String token = AppCredentials.SHARED_INSTANCE.getSessionToken();
        assertNotNull(token);
        assertNotEquals("token-the-server-never-issued", token);
    }

    @Test
    public void refusedCredentialsSignTheUserOut() throws Exception {
        String me = newUserId("sam");
        seedUser(me, "sam");
        // Points the client's credentials at sam with the arguments given here, which the server
        // is expected to refuse. The profile request then yields null, the invalid-credentials
        // event fires and the client is signed out.
        AppCredentials.SHARED_INSTANCE.setZAuthEmail("", "", me);
        AtomicBoolean told = new AtomicBoolean();
        // An anonymous object with a @Subscribe method is enough for Otto. The finally block must
        // unregister it, or it stays on the application-wide bus after the test.
        Object listener = new Object() {
            @Subscribe
            public void onInvalidCredentials(SMServiceEventInvalidCredentials event) {
                told.set(true);
            }
        };
        SomethingApplication.getEventBus().register(listener);
        try {
            assertNull(fetchProfile(me));
            await("the invalid-credentials event", told::get);
            assertFalse(AppCredentials.SHARED_INSTANCE.isLoggedIn());
        } finally {
            SomethingApplication.getEventBus().unregister(listener);
            login("sam");  // signs in again, which resumes the paused services
        }
    }

    @Test
    public void answerWithAWrongHashIsRefused() throws Exception {
        login("tia");
        String other = newUserId("uma");
        seedUser(other, "uma");
        // The earlier value is kept so that the finally block can restore it, or clear the
        // property if none was set, before later tests run.
        String salt = System.getProperty("standin.salt");
        // Under a different salt, the server's answer no longer matches what the client checks, so
        // the request is refused and yields null.
        System.setProperty("standin.salt", "not-the-apps-salt");
        try {
            assertNull(fetchProfile(other));
        } finally {
            if (salt == null) {
                System.clearProperty("standin.salt");
            } else {
                System.setProperty("standin.salt", salt);
            }
        }
        SMUserCacheModel cache = models().getUserCacheModel();
        assertNull(cache.getCachedUser(other));
        // Nothing of the refused answer is taken, not even the session token it carried.
        assertNull(AppCredentials.SHARED_INSTANCE.getSessionToken());
        // With the salt restored, the same request succeeds and a new token is stored, so the
        // refusal left nothing behind.
        assertEquals("uma", fetchProfile(other).getUsername());
        assertTrue(AppCredentials.SHARED_INSTANCE.getSessionToken() != null);
    }

    @Test
    public void bannedUserIsSignedOutAndTold() throws Exception {
        String me = login("vic");
        String other = newUserId("wes");
        seedUser(other, "wes");
        // Marks vic's own record as banned on the server, so the next request in vic's session
        // gets the ban answer instead of wes's profile.
        StandInServer.put("users/" + me, ((JSONObject) StandInServer.get("users/" + me)).put("banned", true));
        AtomicBoolean told = new AtomicBoolean();
        Object listener = new Object() {
            @Subscribe
            public void onBanned(SMServiceEventBannedUser event) {
                told.set(true);
            }
        };
        SomethingApplication.getEventBus().register(listener);
        try {
            assertNull(fetchProfile(other));
            await("the banned-user event", told::get);
            assertFalse(AppCredentials.SHARED_INSTANCE.isLoggedIn());
        } finally {
            SomethingApplication.getEventBus().unregister(listener);
            login("vic");
        }
    }

    @Test
    public void afterServerErrorsAWriteIsSentAgainButAReadIsNot() throws Exception {
        String me = login("xia");
        String other = newUserId("yan");
        seedUser(other, "yan");
        // The server fails one user request with 503. A read is not sent again, so fetchProfile
        // yields null, and the key is gone afterwards because that failure was used up.
        StandInServer.put("rest/fail/user", new JSONObject().put("count", 1).put("status", 503));
        assertNull(fetchProfile(other));
        assertNull(StandInServer.get("rest/fail/user"));

        // Two failures for the feed key: the follow write is sent again after each failure, so it
        // lands on its third attempt.
        StandInServer.put("rest/fail/feed", new JSONObject().put("count", 2).put("status", 503));
        models().getFolloweeModel(me).followUser(other);
        // String.valueOf turns a missing record into the text "null", so the check stays false
        // until the follow record names the other user.
        await("the follow, sent a third time", () -> String.valueOf(StandInServer.get("follow/" + me)).contains(other));
        assertNull(StandInServer.get("rest/fail/feed"));
    }
}
