/*
 * Sets up the Msc SDK for tests and drives it to a signed-in state. start() wipes the static state
 * of the SDK's singletons and controllers by reflection, then calls MSCManager.init again, so it
 * must run before seedAccount and signIn. seedAccount writes account and index records into
 * StandInServer. signIn logs in through ZAuthClient and uses await, which pumps the main looper
 * until its callback arrives. UNCAUGHT is shared by all threads for the whole test, and
 * requestsDone and running let tests wait on background work.
 */
package com.meldelix.sdk.msc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskPool;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthClient;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.standin.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Shared set-up of the msc tests: the stand-in server, the Msc SDK initialised as the app does it,
 * and a signed-in WFN account.
 */
public final class MscTestSupport {

    /** The exceptions that ended a thread since start() (on a phone each ends the app). */
    public static final List<String> UNCAUGHT = new CopyOnWriteArrayList<String>();

    private MscTestSupport() {
    }

    /**
     * Starts the stand-in server and initialises the Msc SDK in this test's application as
     * SomethingApplication does. Singletons made for an earlier test's application are dropped.
     */
    public static Context start() {
        // CoreTestSupport.start supplies the application context first; UNCAUGHT is then emptied
        // so a test sees only exceptions raised after its own start().
        Context app = CoreTestSupport.start();
        UNCAUGHT.clear();
        // This replaces the default handler, so it covers every thread that has no handler of its
        // own; each record reads "threadName: exception".
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            UNCAUGHT.add(thread.getName() + ": " + e);
            e.printStackTrace();
        });
        // For each class, static fields of exactly the class's own type are nulled and static List
        // fields are emptied; a name that cannot be loaded ends start() with
        // IllegalStateException.
        for (String name : new String[] { "com.meldelix.sdk.msc.MSCManager", "com.meldelix.sdk.msc.AnonymousAuthManager",
                "com.meldelix.sdk.msc.MSCUserDescriptionHelper", "com.meldelix.sdk.msc.zauth.ZAuthClient",
                "com.meldelix.sdk.msc.zauth.LocalAccountManager", "com.meldelix.sdk.msc.util.LoginButtonPickerUtil",
                "com.meldelix.sdk.msc.controllers.FriendsController", "com.meldelix.sdk.msc.controllers.ProfilesController",
                "com.meldelix.sdk.msc.controllers.GamesController", "com.meldelix.sdk.msc.controllers.GameRecordsController",
                "com.meldelix.sdk.msc.controllers.NotificationsController", "com.meldelix.sdk.msc.controllers.AccountsController",
                "com.meldelix.sdk.msc.controllers.ExperimentsController", "com.meldelix.sdk.msc.controllers.GamesXpromoController",
                "com.meldelix.sdk.msc.controllers.PlayerIdController", "com.meldelix.core.usersession.UserSessionManager" }) {
            dropSingletons(name);
        }
        // Only static, non-final String fields are nulled, so string constants stay as they are.
        for (Field field : MSCManager.class.getDeclaredFields()) {
            // The player id and ids kept from an earlier test's sign-in.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType() == String.class) {
                field.setAccessible(true);
                try {
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // These two are reset here, before init, so init starts from an empty login-type list and
        // no anonymous zid.
        MSCManager.mLoginTypes.clear();
        MSCManager.mAnonZid = null;
        MSCManager.init(app, app.getString(R.string.config_app_id), 3, app.getString(R.string.facebook_app_id), true, false,
            app.getString(R.string.app_name_provider));
        return app;
    }

    private static void dropSingletons(String className) {
        try {
            Class<?> type = Class.forName(className);
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                // The type check is exact equality, so a static field declared as a supertype or
                // interface of the class is left alone.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                } else if (Modifier.isStatic(mod) && List.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((List<?>) field.get(null)).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void await(String what, Callable<Boolean> condition) {
        // Deadline of 20000 ms from the first call.
        long end = System.currentTimeMillis() + 20000;
        try {
            // Boolean.TRUE.equals treats a null from the condition like false, so waiting
            // continues.
            while (!Boolean.TRUE.equals(condition.call())) {
                // assertTrue throws AssertionError, an Error, so a timeout passes the catch below
                // unchanged.
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                // Running the queued main-looper tasks delivers callbacks posted from other
                // threads; the sleep gives those threads time to post more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition, or by an interrupted sleep, end the wait as a
            // test failure.
            throw new AssertionError(e);
        }
        // One last pass runs anything posted while the condition became true, before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when no Msc request is in flight: the Msc task pool and both of the connection manager's
     * pools (whose answers the controllers store on those threads) are idle.
     */
    public static boolean requestsDone() throws ReflectiveOperationException {
        // The && short-circuits, so the connection manager's pools are checked only once the Msc
        // pool is idle.
        return CoreTestSupport.idle(MscTaskPool.INSTANCE, "mExecutor") && CoreTestSupport.requestsDone();
    }

    /** True while a thread runs code of the class with the simple name or of its inner classes (e.g. a view's refresh thread). */
    public static boolean running(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The simple name is used inside a regex matched against the whole class name:
                // with "FeedView", "a.b.FeedView" and "a.b.FeedView$1" match but
                // "a.b.FeedViewHelper" does not.
                if (frame.getClassName().matches(".*\\." + className + "(\\$.*)?")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Puts a WFN account with email and password into the stand-in server; returns its zid. */
    public static String seedAccount(String zid, String username, String email, String password) throws Exception {
        StandInServer.put("dapi/account/" + zid, new JSONObject().put("zid", zid).put("username", username)
            .put("email", email).put("password", password).put("network", "104").put("verified", true));
        // These indexes map the email, as given, and the lower-cased username back to the zid.
        StandInServer.put("dapi/index/email/" + email, zid);
        StandInServer.put("dapi/index/username/" + username.toLowerCase(), zid);
        return zid;
    }

    /**
     * Signs the account in through the ZAuth client, as the login screen does, and waits for the
     * WFN session.
     */
    public static MscSession signIn(Context app, String email, String password) {
        // The reference stays null while sign-in is pending, then holds either the AuthTokenInfo
        // or an "error: message" string.
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        ZAuthClient.getInstance(app).login(MSCManager.getAppId(), email, password, new ZAuthCallback<AuthTokenInfo>() {
            @Override
            public void onSuccess(AuthTokenInfo value) {
                outcome.set(value);
            }

            @Override
            public void onError(ZAuthErrors error, String message) {
                outcome.set(error + ": " + message);
            }
        });
        await("sign-in", () -> outcome.get() != null);
        // The instanceof check separates success from the error string, which then shows up in the
        // failure message.
        assertTrue("sign-in failed: " + outcome.get(), outcome.get() instanceof AuthTokenInfo);
        // The WFN session is read from the application's session manager after the login callback
        // has run.
        return MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
    }
}
