/*
 * Exercises the account calls and checks both the callback value and what StandInServer stored.
 * Every test first gets a fresh context and an anonymous login from CoreTestSupport, so mZid is
 * the signed-in user the calls act for. Answers arrive through CoreTestSupport.Result. Its get()
 * is used where success is expected, and await() where the error code itself is the thing checked.
 */
package com.meldelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.meldelix.api.util.AuthTokenInfo;
import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.core.net.CoreTestSupport.Result;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account calls: Auth, Coppa, Email and PlayerId against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    /**
     * Both fields are reset in setUp before every test, so no test sees another's user.
     */
    private Context mApp;
    private String mZid;

    @Before
    public void setUp() {
        mApp = CoreTestSupport.start();
        mZid = CoreTestSupport.anonymousLogin(mApp);
    }

    @Test
    public void authRegistersADeviceAndVerifiesTheSession() {
        Result<AuthTokenInfo> registered = new Result<AuthTokenInfo>();
        Auth.getSharedInstance(mApp).registerDevice(SNID.Anonymous, "pw-1", registered);
        AuthTokenInfo info = registered.get();
        // StandInServer keeps issued tokens under "dapi/token/<token>", so finding the returned
        // token there, with the same zid, proves the server issued it for the user the callback
        // reported.
        JSONObject token = (JSONObject) StandInServer.get("dapi/token/" + info.getToken());
        assertEquals(info.getZid(), token.optString("zid"));

        Result<Boolean> verified = new Result<Boolean>();
        Auth.getSharedInstance(mApp).verifyUserSession(SNID.Anonymous, verified);
        assertTrue(verified.get());
    }

    @Test
    public void authRejectsUnknownCredentialsWithItsErrorCode() {
        Result<AuthTokenInfo> issued = new Result<AuthTokenInfo>();
        Auth.getSharedInstance(mApp).issueToken(SNID.Anonymous, CoreTestSupport.APP_ID, "nobody@x.example", "pw", issued);
        // await() is used because get() would fail the test on the very error being checked; the
        // unknown user must come back as 403.
        assertEquals(403, issued.await());
    }

    @Test
    public void coppaStoresTheBirthday() {
        Result<Boolean> set = new Result<Boolean>();
        Coppa.getSharedInstance(mApp).setGwf(CoreTestSupport.APP_ID, "player7", "hash", "2001-02-03", set);
        assertTrue(set.get());
        // The exact coppa key is not fixed by the test, so every key under the prefix is scanned;
        // the |= keeps kept true once any stored value holds the date.
        boolean kept = false;
        for (String key : StandInServer.keys("dapi/kv/coppa/")) {
            kept |= String.valueOf(StandInServer.get(key)).contains("2001-02-03");
        }
        assertTrue(kept);
    }

    @Test
    public void emailContactIsAddedThenRead() {
        Result<Email.EmailResponse> added = new Result<Email.EmailResponse>();
        Email.getSharedInstance(mApp).addContact(SNID.Anonymous, mZid, "7", "ada@mail.example", added);
        // The status arrives as the string "true", so it is compared as text rather than as a
        // boolean.
        assertEquals("true", added.get().getUserEmail().getStatus());

        Result<Email.EmailResponse> read = new Result<Email.EmailResponse>();
        Email.getSharedInstance(mApp).getContact(SNID.Anonymous, mZid, read);
        assertEquals("ada@mail.example", read.get().getUserEmail().getUserEmail());
    }

    @Test
    public void playerIdIsAssignedThenRead() {
        Result<Boolean> assigned = new Result<Boolean>();
        PlayerId.getSharedInstance(mApp).assignPlayerId(SNID.Anonymous, CoreTestSupport.APP_ID, mZid, "p-4242", assigned);
        assertTrue(assigned.get());

        Result<String> read = new Result<String>();
        // getPlayerId takes lists of zids and app ids, here one of each, which the lookup is keyed
        // by.
        PlayerId.getSharedInstance(mApp).getPlayerId(SNID.Anonymous, new ArrayList<String>(Arrays.asList(mZid)),
                new ArrayList<String>(Arrays.asList(CoreTestSupport.APP_ID)), null, read);
        // The answer is passed as the failure message so a mismatch shows what came back; contains
        // lets the answer carry more than the bare id.
        assertTrue(read.get(), read.get().contains("p-4242"));
    }

    @Test
    public void playerIdPassesClientErrorsOnWithTheirOwnCode() {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network on the ConnectivityManager shadow makes the client see no
        // connection, so the request never leaves the device.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Without a network the request fails in the client (600), which is not turned into 403.
        Result<Boolean> assigned = new Result<Boolean>();
        PlayerId.getSharedInstance(mApp).assignPlayerId(SNID.Anonymous, CoreTestSupport.APP_ID, mZid, "p-1", assigned);
        assertEquals(600, assigned.await());
    }
}
