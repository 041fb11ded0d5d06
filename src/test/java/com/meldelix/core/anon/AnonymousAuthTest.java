/*
 * Checks anonymous device sign-in. The first connect, made through CoreTestSupport.anonymousLogin,
 * must leave an anonymous session whose user and token match what the server recorded. A second
 * connect with a fresh AnonymousAuth must keep the same zid and put a new token into the session.
 */
package com.meldelix.core.anon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.core.usersession.AnonUserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Anonymous device registration and its token. */
@RunWith(RobolectricTestRunner.class)
public class AnonymousAuthTest {

    private Context mApp;

    @Before
    public void setUp() {
        mApp = CoreTestSupport.start();
    }

    @Test
    public void connectRegistersTheDeviceAndOpensAnAnonymousSession() {
        String zid = CoreTestSupport.anonymousLogin(mApp);

        // The anonymous slot of the session manager is cast to AnonUserSession to read its user
        // and token.
        AnonUserSession session = (AnonUserSession) UserSessionManager.getInstance(mApp)
                .getSession(SocialUtil.SNID.Anonymous);
        assertEquals(zid, session.getDapiUser());
        // The session carries the token the server issued for this zid.
        JSONObject token = (JSONObject) StandInServer.get("dapi/token/" + session.getDapiToken());
        // A missing entry would mean the session holds a token the server never issued.
        assertNotNull(token);
        assertEquals(zid, token.optString("zid"));
    }

    @Test
    public void aRegisteredDeviceOnlyGetsANewToken() {
        String zid = CoreTestSupport.anonymousLogin(mApp);
        // A new AnonymousAuth for the same app id, made after the login; the assertions below
        // require it to come back as the same zid.
        AnonymousAuth stored = new AnonymousAuth(mApp, CoreTestSupport.APP_ID);
        // The token is taken before the second connect so the change can be seen afterwards.
        String oldToken = UserSessionManager.getInstance(mApp).getSession(SocialUtil.SNID.Anonymous).getDapiToken();
        final CoreTestSupport.Result<String> again = new CoreTestSupport.Result<String>();

        // The credentials were kept: the second start signs in as the same device.
        stored.connect(new AnonymousAuth$AnonymousAuthListener() {
            @Override
            public void onSuccess(String z) {
                again.onRequestComplete(z);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                again.onError(errorCode, errorMsg);
            }
        });

        assertEquals(zid, again.get());
        assertEquals(zid, stored.getZid());
        String newToken = UserSessionManager.getInstance(mApp).getSession(SocialUtil.SNID.Anonymous).getDapiToken();
        // The session must now hold the token this AnonymousAuth received, and it must differ from
        // the first one.
        assertEquals(stored.getToken(), newToken);
        assertEquals(false, newToken.equals(oldToken));
    }
}
