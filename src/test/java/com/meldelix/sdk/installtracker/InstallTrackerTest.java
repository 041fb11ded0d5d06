/*
 * Checks the install tracker against the StandInServer's call log. setUp starts the core services
 * and drops the process-wide InstallTracker instance. Each test then makes the tracker publish a
 * call, and awaitLogged searches that method's server log for the entry whose sourceGameId is this
 * test's game id. The game id is what keeps tests apart, since every test in the process shares
 * the log.
 */
package com.meldelix.sdk.installtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.standin.StandInServer;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The install referrer the store hands over, and the install tracker's publish calls. */
@RunWith(RobolectricTestRunner.class)
public class InstallTrackerTest {

    private Context mApp;
    private String mGameId;

    @Before
    public void setUp() throws Exception {
        mApp = CoreTestSupport.start();
        // One tracker per process: make it again in this test's application.
        Field instance = InstallTracker.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // "77" followed by nanoTime modulo 100000 gives ids from "770" to "7799999", so each
        // test's calls can be told apart in the log.
        mGameId = "77" + (System.nanoTime() % 100000);
    }

    @Test
    public void theReferrerIsStoredAndSentWithTheNetworkMap() throws Exception {
        mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=standin&utm_campaign=spring"));
        // Runs the main looper so the referrer broadcast reaches ReferralReceiver before the
        // stored string is read back.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=standin&utm_campaign=spring", ReferralReceiver.getReferralString(mApp));

        InstallTracker tracker = InstallTracker.getInstance(mApp);
        tracker.setAppId(mGameId);
        tracker.networkMap(mGameId, "1", "fb-100");

        // The referrer stored above goes out with the network map, along with the snuId passed to
        // networkMap and a device id.
        JSONObject args = awaitLogged("installtracker.adNetworkOptimize");
        assertEquals("utm_source=standin&utm_campaign=spring", args.getString("installReferrer"));
        assertEquals("NetworkMap", args.getString("userAction"));
        assertEquals("fb-100", args.getString("snuId"));
        assertNotNull(args.getString("zDID"));
    }

    @Test
    public void theNetworkMapIsSentWhenTheDeviceIdIsNotAllowed() throws Exception {
        // Denies the phone state permission through Robolectric's TelephonyManager shadow; the
        // network map must still be sent.
        Shadows.shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        InstallTracker tracker = InstallTracker.getInstance(mApp);
        tracker.setAppId(mGameId);
        tracker.networkMap(mGameId, "1", "fb-200");

        JSONObject args = awaitLogged("installtracker.adNetworkOptimize");
        assertEquals("fb-200", args.getString("snuId"));
    }

    @Test
    public void theFirstLaunchIsPublishedOnce() throws Exception {
        InstallTracker tracker = InstallTracker.getInstance(mApp);
        tracker.setAppId(mGameId);
        tracker.appLaunch(mGameId);

        JSONObject args = awaitLogged("installtracker.publish");
        assertEquals("AppFireFirstTime", args.getString("userAction"));
        // On first launch, snuId and zDID carry the same value.
        assertEquals(args.getString("zDID"), args.getString("snuId"));

        // Once the service has taken it, a later launch sends nothing.
        for (int i = 0; i < 100 && !InstallTracker.sPreferences.getBoolean("first_launch", false); i++) {
            Thread.sleep(50);
        }
        int sent = count("installtracker.publish");
        tracker.appLaunch(mGameId);
        Thread.sleep(500);
        assertEquals(sent, count("installtracker.publish"));
    }

    @Test
    public void theAppsFirstLaunchIsPublishedWhenItsSessionStarts() throws Exception {
        // Uses the application's own id so that awaitLogged matches the call made when the main
        // screen starts its session.
        mGameId = SomethingApplication.getAppId();
        Draw2TestSupport.startMain("40001903", "ivy");

        JSONObject args = awaitLogged("installtracker.publish");
        assertEquals("AppFireFirstTime", args.getString("userAction"));
    }

    /** The args of this game's call that the server logged. */
    private JSONObject awaitLogged(String method) throws Exception {
        // Polls the log up to 200 times at 50 ms, about ten seconds, and returns the args of the
        // first entry for this game id; a missing log array counts as no entries yet.
        for (int i = 0; i < 200; i++) {
            JSONArray log = (JSONArray) StandInServer.get("dapi/log/" + method);
            for (int j = 0; log != null && j < log.length(); j++) {
                JSONObject args = log.getJSONObject(j).getJSONObject("args");
                if (mGameId.equals(args.optString("sourceGameId"))) {
                    return args;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(method + " was not sent for game " + mGameId);
    }

    private int count(String method) throws Exception {
        // Counts this game's entries in the log as it stands now, without waiting.
        int count = 0;
        JSONArray log = (JSONArray) StandInServer.get("dapi/log/" + method);
        for (int j = 0; log != null && j < log.length(); j++) {
            if (mGameId.equals(log.getJSONObject(j).getJSONObject("args").optString("sourceGameId"))) {
                count++;
            }
        }
        return count;
    }
}
