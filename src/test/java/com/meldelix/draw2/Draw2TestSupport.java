/*
 * Gathers the steps draw2's Robolectric tests share: polling while the main looper turns, taking
 * started activities, signing in a returning user, tapping and typing into views, drawing frames,
 * and seeding the StandInServer with accounts, games, users, drawings, an economy and a patched
 * setup. waitFor underlies nearly all of them: it idles the main looper, checks a condition,
 * sleeps 20 ms and repeats until a wall-clock deadline, so the app's worker thread and HTTP
 * replies progress between checks. startMain should run after the server and economy are seeded.
 * It clears the static state an earlier test left in the app's and MSC's singletons, then drives
 * the sign-in screens to MainActivity.
 */
package com.meldelix.draw2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.standin.StandInServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Small helpers for draw2's Robolectric tests: waiting on the app's worker thread and the stand-in server. */
public final class Draw2TestSupport {

    /**
     * The constructor is private because the class offers only static helpers.
     */
    private Draw2TestSupport() {
    }

    /** Runs the main looper until the condition holds (the app's worker thread and HTTP run meanwhile). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time, not looper time, because the worker thread and network
        // replies run in real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // idle runs only the tasks already due on the main looper; delayed tasks need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives other threads time to work, and the condition is checked again
                // after the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the method gives up with false, which
                // callers treat like a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // A timeout; since each round sleeps at least 20 ms, a 20000 ms limit allows at most about
        // a thousand rounds.
        return false;
    }

    /** Waits for the next activity the app starts and returns its intent, or null. */
    public static Intent nextStartedActivity(long timeoutMs) {
        final Intent[] found = new Intent[1];
        // getNextStartedActivity takes the oldest started intent off the queue, so successive
        // calls return different intents; the assignment inside the lambda keeps the intent for
        // the return.
        waitFor(() -> (found[0] = shadowOf(SomethingApplication.getInstance()).getNextStartedActivity()) != null, timeoutMs);
        return found[0];
    }

    /**
     * The app's start for a returning user whose tutorials are done: the launcher, MSC's sign-in screen with the
     * given account's e-mail and password (seeded on the stand-in, its player id its zid), then the MainActivity
     * that the app starts; returns it. The user id is the zid.
     */
    public static MainActivity startMain(String zid, String username) throws JSONException {
        return startMain(zid, username, null);
    }

    /** The same start, from the launcher intent given (a notification's, with its route), or the plain one for null. */
    public static MainActivity startMain(String zid, String username, Intent launch) throws JSONException {
        String email = username + zid + "@example.com";
        // The account holds the password "secret1", which the sign-in step types below.
        StandInServer.put("dapi/account/" + zid, new JSONObject().put("zid", zid).put("username", username)
                .put("email", email).put("password", "secret1").put("network", "104").put("verified", true));
        StandInServer.put("dapi/index/email/" + email, zid);
        // Maps the zid to itself as its player id under 5002, the same number seedDrawing stores
        // as appId.
        StandInServer.put("dapi/player/5002/" + zid, zid);
        // These flags are marked complete so that the start shows no tutorial screens on its way
        // to sign-in and MainActivity.
        for (String key : new String[] {"tutorialWhatsNew", "tutorialTurns1", "tutorialTurns2", "tutorialGameBoard",
                "tutorialFeed", "tutorialGallery"}) {
            SomethingApplication.getTutorialFlagStore().markComplete(key);
        }
        // Both acceptances are set so that no terms screen interrupts the start.
        SettingsStore.getInstance().setBoolean("SMArtWithFriends_Accepted", true);
        SettingsStore.getInstance().setBoolean("SMTermsOfService_Accepted", true);
        // The credentials singleton outlives a test; the new user signs in on a device nobody is signed in on.
        com.meldelix.draw2.net.AppCredentials.SHARED_INSTANCE.clear();
        // clear() is a sign-out, which keeps the last session token for the requests queued then; a fresh device has none.
        com.meldelix.draw2.net.AppCredentials.SHARED_INSTANCE.setOldSessionToken(null);
        // And an experiment's migration test that the last test turned on (a fresh process has applied none).
        if (com.meldelix.draw2.net.DependencyManager.getInstance().getSetup() != null) {
            // The value is emptied only when a setup has been loaded; in the first test getSetup
            // is null and there is nothing to reset.
            com.meldelix.draw2.net.DependencyManager.getInstance().getSetup().replaceValueInValuesMap("migration.testNumber", "");
        }
        // So does MSC's player id of the last sign-in (a fresh process has none; a stale one is a "player id conflict").
        try {
            // A static field, so it is set through a null target, as in restart of the session
            // test.
            java.lang.reflect.Field playerId = com.meldelix.sdk.msc.MSCManager.class.getDeclaredField("mUniversalPlayerId");
            playerId.setAccessible(true);
            playerId.set(null, null);
            // And the runtime setup that the last test's app parsed: a fresh process has parsed none, so it hands the
            // setup's shop, quests, ... to the new app's models.
            java.lang.reflect.Field setupHash = com.meldelix.draw2.net.DependencyManager.class.getDeclaredField("mSetupHash");
            setupHash.setAccessible(true);
            // The hash is emptied on the current DependencyManager instance, as it is in a process
            // that has parsed nothing.
            setupHash.set(com.meldelix.draw2.net.DependencyManager.getInstance(), "");
            // And AuthManager's sign-in flow that the last test left running (its callback and MSC listener).
            AuthManager.getInstance().pendingCallback = null;
            java.lang.reflect.Field listener = AuthManager.class.getDeclaredField("loginCallback");
            listener.setAccessible(true);
            // The old listener is removed from MSCManager before the field is cleared; clearing
            // only the field would leave it registered with MSC.
            if (listener.get(AuthManager.getInstance()) != null) {
                com.meldelix.sdk.msc.MSCManager.removeListener((com.meldelix.sdk.msc.zauth.ZAuthClientCallback) listener.get(AuthManager.getInstance()));
                listener.set(AuthManager.getInstance(), null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at once instead of letting it run on with
            // stale state.
            throw new IllegalStateException(e);
        }
        // And MSC's WFN tokens that the last test's sign-in cached: with a master token MSC signs the old user in again.
        com.meldelix.sdk.msc.zauth.ZAuthClient.getInstance(SomethingApplication.getInstance()).logoutFromWfn();
        // With a null launch, the launcher screen gets its default intent; a notification's intent
        // brings its route along.
        Robolectric.buildActivity(WhatsNewActivity.class, launch).setup();
        // The launcher starts MSC's sign-in activity, which is built from that intent so its
        // extras carry over.
        final ZAuthAccountActivity login = Robolectric.buildActivity(ZAuthAccountActivity.class, nextStartedActivity(20000)).setup().get();
        // The clicks and typing follow the sign-in screens in order: pick e-mail, enter it,
        // connect, enter the password, log in; each step waits for its view, since the screens
        // change as replies arrive.
        click(login, com.meldelix.sdk.wfn.manager.R.id.zauth_picker_button_email);
        type(login, com.meldelix.sdk.wfn.manager.R.id.zauth_account_text_email, email);
        click(login, com.meldelix.sdk.wfn.manager.R.id.zauth_enter_email_button_connect);
        type(login, com.meldelix.sdk.wfn.manager.R.id.zauth_account_text_pwd, "secret1");
        click(login, com.meldelix.sdk.wfn.manager.R.id.zauth_login_button_login);
        // The first wait is 30 s because sign-in takes longer; after it, other started activities
        // are skipped until MainActivity's intent appears.
        Intent next = nextStartedActivity(30000);
        while (next != null && !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            next = nextStartedActivity(20000);
        }
        // null means a wait timed out with no further activity started.
        if (next == null) {
            throw new AssertionError("the app did not start MainActivity after sign-in");
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Waits for the view with this id, then clicks it. */
    public static void click(final Activity activity, final int id) {
        // If the view never appears, the wait times out, findViewById returns null and
        // performClick throws a NullPointerException that fails the test.
        waitFor(() -> activity.findViewById(id) != null, 20000);
        activity.findViewById(id).performClick();
    }

    /**
     * A finger's tap: a touch down and up at the view's centre, sent through its window as a user's touch, so it
     * reaches whatever view lies there. Fails when the view is hidden, has no size or its centre is off the window.
     */
    public static void fingerTap(View target) {
        fingerPress(target, 50);
    }

    /** A finger held on the view's centre for holdMs (past the long-press time, a long press), then lifted; fails as fingerTap does. */
    public static void fingerPress(View target, long holdMs) {
        View root = target.getRootView();
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The centre is in window coordinates; for example, a view at (100, 200) sized 40x20 gives
        // (120, 210).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        // The touch goes to the root, which chooses the receiving view by position, so an
        // unreachable target would have the tap land elsewhere; this check fails early instead.
        if (!target.isShown() || target.getWidth() == 0 || target.getHeight() == 0 || x >= root.getWidth() || y >= root.getHeight()) {
            throw new AssertionError("a finger can't reach " + target + ": " + target.getWidth() + "x" + target.getHeight()
                    + " centred at (" + x + "," + y + ") on a " + root.getWidth() + "x" + root.getHeight() + " window");
        }
        // Down and up share the down time t and so form one gesture; the up's event time is read
        // after the hold.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing looper time by holdMs lets the view's long-press timer fire when the hold
        // outlasts it; fingerTap's 50 ms stays below the platform's long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click or long click that the up event posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the text field with this id, then types into it. */
    public static void type(final Activity activity, final int id, String text) {
        // The same wait as click; if the view is missing, setText on null throws a
        // NullPointerException.
        waitFor(() -> activity.findViewById(id) != null, 20000);
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Marks the first-run tutorials and the art terms as done, as a returning user has them. */
    public static void skipTutorials() {
        // Unlike startMain's list, this one includes tutorialAutoFollow, leaves out tutorialFeed
        // and tutorialGallery, and does not accept the terms of service.
        for (String key : new String[] {"tutorialWhatsNew", "tutorialTurns1", "tutorialTurns2", "tutorialGameBoard", "tutorialAutoFollow"}) {
            SomethingApplication.getTutorialFlagStore().markComplete(key);
        }
        SettingsStore.getInstance().setBoolean("SMArtWithFriends_Accepted", true);
    }

    /** Puts a game between two players on the stand-in's turn service (one move made); returns its key there. */
    public static String seedGame(String me, String opponent, String currentTurn) throws JSONException {
        // The two ids are ordered as strings, so the key is the same whoever seeds it: me "7" and
        // opponent "3" give a "3", b "7" and the key turn/<appId>/game/3:7. The order is by
        // string, so "10" sorts before "9".
        String a = me.compareTo(opponent) < 0 ? me : opponent;
        String b = a.equals(me) ? opponent : me;
        String key = "turn/" + SomethingApplication.getAppId() + "/game/" + a + ":" + b;
        // currentTurn sets whose move it is, and updateVersion 2 with moveCount 1 records the
        // single move made; the word is "cat".
        StandInServer.put(key, new JSONObject().put("matchId", a + ":" + b).put("playerIds", new JSONArray().put(a).put(b))
                .put("creator", opponent).put("currentTurn", currentTurn).put("updateVersion", 2).put("moveCount", 1)
                .put("modTimestamp", System.currentTimeMillis()).put("nudgeTimestamp", 0)
                .put("data", new JSONObject().put("word", "cat")).put("moves", new JSONArray()));
        return key;
    }

    /** Taps the main screen's tab with this index, as the user does. */
    public static void openTab(MainActivity main, int index) {
        // The indicator's first child holds one view per tab, so index picks the tab by its
        // position.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        // A condition that never holds makes waitFor idle and sleep for the full 500 ms, letting
        // the click's work settle.
        waitFor(() -> false, 500);
        drawFrames(main, 30); // the pager scrolls to the tab as the screen draws
    }

    /** Draws the window frame by frame, as a phone's screen does, so that what scrolls or animates as it draws moves on. */
    public static void drawFrames(Activity activity, int frames) {
        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window that has not been laid
        // out still gets a 1x1 canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            // At 17 ms per frame, about 60 frames a second, 30 frames advance looper time by 510
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            window.draw(canvas);
        }
    }

    /** The adapter behind a list view, under the header and footer views the screen added. */
    public static ListAdapter adapterOf(AbsListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter;
        // unwrapping gives the adapter whose positions match the data.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Whether the list has height on the screen and shows a row of this type there, itself with height. */
    public static boolean showsRow(AbsListView list, Class<? extends android.view.View> type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            // A row counts when it is of the given type, has height, and its top lies above the
            // list's bottom edge, so it starts inside the visible area.
            if (type.isInstance(row) && row.getHeight() > 0 && row.getTop() < list.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /** Stores a user on the stand-in's user service. */
    public static void seedUser(String userId, String username) throws JSONException {
        // Both timestamps are the current time in milliseconds.
        StandInServer.put("users/" + userId, new JSONObject().put("userId", userId).put("username", username)
                .put("displayName", username).put("bio", "").put("privacy", new JSONObject())
                .put("createTimestamp", System.currentTimeMillis()).put("lastVisitTimestamp", System.currentTimeMillis()));
    }

    /** Stores a public drawing (feed item of type 1) of a user on the stand-in's feed service; returns its uri. */
    public static String seedDrawing(String userId, String caption, long timestamp) throws JSONException {
        // nanoTime gives each call a new id, so repeated seeds do not overwrite each other.
        String id = "d" + System.nanoTime();
        StandInServer.put("feed/item/" + id, new JSONObject().put("id", id).put("uri", "feeditem:" + id)
                .put("userId", userId).put("appId", 5002).put("feedName", "drawings").put("timestamp", timestamp)
                .put("type", 1).put("caption", caption).put("isPrivate", false)
                .put("fromUserIds", new JSONArray().put(userId)).put("tags", new JSONArray())
                .put("imageUrl", "https://share.draw2.example/files/none").put("meta", new JSONObject())
                .put("numComments", 0).put("numShares", 0).put("numViews", 0));
        // The returned uri is the same value stored in the item's uri field.
        return "feeditem:" + id;
    }

    /**
     * The economy server's catalog (coins "soft" and stars "hard", these goods and items) and a player (zid) holding
     * these coins and stars; the device has Google Play, whose billing service (returned) the economy's start needs.
     */
    public static com.android.vending.billing.InAppBillingStandIn seedEconomy(String zid, int coins, int stars,
            String[] goods, JSONObject... items) throws JSONException {
        // The economy secret is chosen by the app's environment, production or test, so it matches
        // the app under test.
        StandInServer.put("economy.secret", SomethingApplication.isProductionEnvironment()
                ? "YOUR_PRODUCTION_ECONOMY_SECRET" : "YOUR_TEST_ECONOMY_SECRET");
        JSONArray goodList = new JSONArray();
        for (String good : goods) {
            // Each good's code also serves as its name.
            goodList.put(new JSONObject().put("good_code", good).put("name", good));
        }
        // The two currencies' codes and their singular and plural names are listed in the same
        // order; the player's balance below follows that order, coins first and stars second.
        StandInServer.put("economy.catalog", new JSONObject().put("number_of_virtual_currencies", 2)
                .put("codes", new JSONArray().put("soft").put("hard")).put("singular_names", new JSONArray().put("coin").put("star"))
                .put("plural_names", new JSONArray().put("coins").put("stars")).put("categories", new JSONArray())
                .put("original_items", new JSONArray(java.util.Arrays.asList(items))).put("goods", goodList));
        StandInServer.put("economy.gameConfig", new JSONObject().put("transaction_sender_interval", 300));
        StandInServer.put("economy.player." + zid, new JSONObject().put("balance", new JSONArray().put(coins).put(stars))
                .put("inventory", new JSONObject()));
        // The billing object is built on the application and returned so the test can reach it.
        com.android.vending.billing.InAppBillingStandIn play =
                new com.android.vending.billing.InAppBillingStandIn(SomethingApplication.getInstance());
        // Robolectric binds a service intent with this action and package to the given component
        // and billing object, so the economy's bindService reaches it.
        shadowOf(SomethingApplication.getInstance()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(com.android.vending.billing.InAppBillingStandIn.BIND_ACTION)
                        .setPackage(com.android.vending.billing.InAppBillingStandIn.PACKAGE),
                new android.content.ComponentName(com.android.vending.billing.InAppBillingStandIn.PACKAGE, "InAppBillingService"), play);
        return play;
    }

    /** Runs the GameActivity the app started (on a device with OpenGL ES 2, which the game needs). */
    public static com.meldelix.draw2.activity.GameActivity openGame(Intent started) {
        return runGame(started).get();
    }

    /** The same, with the controller that runs the game screen's lifecycle. */
    public static org.robolectric.android.controller.ActivityController<com.meldelix.draw2.activity.GameActivity> runGame(Intent started) {
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is version 2.0.
        gl.reqGlEsVersion = 0x20000;
        // The configuration is set on the ActivityManager shadow before the activity is built, so
        // it is already in place when the game starts.
        shadowOf((android.app.ActivityManager) SomethingApplication.getInstance().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        // setup runs the activity through create, start and resume; the controller is returned so
        // a test can pause and stop the screen later.
        return Robolectric.buildActivity(com.meldelix.draw2.activity.GameActivity.class, started).setup();
    }

    /**
     * The runtime setup (JSON) that an earlier patch left in the app's patcher folder, as on a device that has run the
     * app before; the app's start reads it (call before startMain).
     */
    public static void seedPatchedSetup(String setupJson) throws java.io.IOException {
        // mkdirs creates the patcher folder if it is missing and does nothing if it already
        // exists.
        java.io.File folder = new java.io.File(com.meldelix.draw2.net.DependencyManager.getPatcherPath());
        folder.mkdirs();
        // An empty patcher.toc is written next to the setup, whose file is named for the "en"
        // locale.
        java.nio.file.Files.write(new java.io.File(folder, "patcher.toc").toPath(), new byte[0]);
        // Try-with-resources closes the GZIP stream, which writes its trailer; without closing,
        // the file would not be a complete gzip.
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(
                new java.io.FileOutputStream(new java.io.File(folder, "setup_en.json.gz")))) {
            // The JSON is written as UTF-8 after a fixed prefix, all inside the compressed stream.
            out.write(("setupXXXXXXXXXX" + setupJson).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
