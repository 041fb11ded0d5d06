package com.meldelix.draw2.model;

import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.draw2.AppModelRegistry;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.ServiceRegistry;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.AppCredentials$AuthType;
import com.meldelix.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import static org.junit.Assert.assertTrue;

/** Set-up of the draw2 model/net job tests: a signed-in user of the running app, and waiting on its services. */
public final class DataJobSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private DataJobSupport() {
    }

    /** A user id no other test uses (the stand-in's state lives as long as the JVM). */
    public static String newUserId(String name) {
        // Appends the current nanosecond clock, so two calls with the same name give different
        // ids, such as "ann" + 81234567 against "ann" + 81239999.
        return name + System.nanoTime();
    }

    /** Stores a user on the stand-in's user service. */
    public static void seedUser(String userId, String username) throws JSONException {
        // Both timestamps are the current time, so the seeded user looks newly created and
        // visited.
        StandInServer.put("users/" + userId, new JSONObject().put("userId", userId).put("username", username)
                .put("displayName", username).put("createTimestamp", System.currentTimeMillis())
                .put("lastVisitTimestamp", System.currentTimeMillis()).put("privacy", new JSONObject()));
    }

    /** Signs a new user in as the app does once its e-mail sign-in has succeeded; returns the user id. */
    public static String login(String name) throws JSONException {
        String userId = newUserId(name);
        seedUser(userId, name);
        // The credentials are built from the user id alone, so every test user signs in the same
        // way.
        AppCredentials.SHARED_INSTANCE.setZAuthEmail(userId, "secret-" + userId, userId);
        return userId;
    }

    /**
     * Signs a user in on this device's DAPI session (anonymous, as the start of the app makes it): the user id is
     * the session's zid, and the DAPI calls (conversations, reports) go out on that session.
     */
    public static String deviceLogin(String name) throws JSONException {
        // The anonymous session's zid doubles as the user id, so seeding and credentials below use
        // the same id as the DAPI calls.
        String zid = CoreTestSupport.anonymousLogin(SomethingApplication.getInstance());
        seedUser(zid, name);
        AppCredentials.SHARED_INSTANCE.setCreds(zid, zid, "secret-" + zid, AppCredentials$AuthType.AuthTypeEmail);
        return zid;
    }

    public static AppModelRegistry models() {
        // The app's data manager, typed as the model registry the tests use.
        return SomethingApplication.getDataManager();
    }

    public static ServiceRegistry services() {
        return SomethingApplication.getSessionTracker();
    }

    /** Runs the app's main looper until the condition holds; fails after 15 s. */
    public static void await(String what, BooleanSupplier condition) {
        // The label goes into the failure message, so a timeout names the condition that never
        // held.
        assertTrue("timed out waiting for " + what, Draw2TestSupport.waitFor(condition, 15000));
    }
}
