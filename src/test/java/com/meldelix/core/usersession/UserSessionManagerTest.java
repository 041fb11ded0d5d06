/*
 * Tests that UserSessionManager keeps one session per network, and that a session with a token
 * survives a new manager instance while one without a token does not. Each test begins with no
 * manager: setUp calls restart, which clears the static field, so the next getInstance builds a
 * fresh manager that has only what was stored to go on. The tests add, read and delete through the
 * public methods, and restart between steps to see what reached storage.
 */
package com.meldelix.core.usersession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.core.util.SocialUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** User sessions kept per network, on disk across a restart of the process. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {

    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        restart();
    }

    /** Drops the process-wide manager, as a new process would start without it. */
    private static void restart() throws Exception {
        // The name must match the manager's private static field; if it is renamed,
        // getDeclaredField throws and every test fails in setUp.
        Field instance = UserSessionManager.class.getDeclaredField("mUserSessionManager");
        instance.setAccessible(true);
        // A null target sets the static field; no reference to the old manager is kept, so later
        // calls see only what it stored.
        instance.set(null, null);
    }

    @Test
    public void sessionsAreRestoredAfterARestartAndDeleted() throws Exception {
        UserSessionManager manager = UserSessionManager.getInstance(mApp);
        assertTrue(manager.addSession(SocialUtil.SNID.Anonymous,
                new AnonUserSession("100", CoreTestSupport.APP_ID, "device-1", "pw", "tok", "1700000000")));

        // From here the session can come only from storage, since the manager that held it in
        // memory is gone.
        restart();
        UserSessionManager restored = UserSessionManager.getInstance(mApp);
        AnonUserSession session = (AnonUserSession) restored.getSession(SocialUtil.SNID.Anonymous);
        assertEquals("100", session.getDapiUser());
        assertEquals("tok", session.getDapiToken());
        // The expiry went in as the string "1700000000" and comes back from the map as a Long, so
        // the expected value needs the L suffix to be equal.
        assertEquals(1700000000L, session.getSessionMap().get(UserSession.EXPIRES_KEY));

        restored.deleteSession(SocialUtil.SNID.Anonymous);
        restart();
        assertFalse(UserSessionManager.getInstance(mApp).hasSession(SocialUtil.SNID.Anonymous));
    }

    @Test
    public void aSessionWithoutTokenIsKeptInMemoryOnly() throws Exception {
        UserSessionManager manager = UserSessionManager.getInstance(mApp);
        manager.addSession(SocialUtil.SNID.Anonymous,
                new AnonUserSession("100", CoreTestSupport.APP_ID, "device-1", "pw", null, "0"));
        // The session is present before the restart, so the assertNull below shows that storage
        // lost it, not that addSession refused it.
        assertTrue(manager.hasSession(SocialUtil.SNID.Anonymous));

        restart();
        assertNull(UserSessionManager.getInstance(mApp).getSession(SocialUtil.SNID.Anonymous));
    }
}
