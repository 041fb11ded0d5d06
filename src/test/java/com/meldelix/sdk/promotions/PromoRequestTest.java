/*
 * Robolectric tests of promotion requests. setUp clears the PromoManager singleton through
 * reflection and installs one game whose activity answers a VIEW intent on the towers scheme, so
 * exactly one promoted app counts as present. The first test seeds StandInServer with a promo list
 * and an app-presence answer, then sends getMMS requests through send. It checks that PromoManager
 * kept only the installed package and its playable URL, and that the next request reports that
 * package back. The second test opens the main activity's feed tab and polls PromoScheduler until
 * a promo arrives.
 */
package com.meldelix.sdk.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.PromoScheduler;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.sdk.promotions.PromoRequest.PromoRequestType;
import com.meldelix.standin.StandInServer;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Promotions: the promo request, and PromoManager keeping which promoted apps this device has. */
@RunWith(RobolectricTestRunner.class)
public class PromoRequestTest {

    private Context mApp;

    @Before
    public void setUp() throws Exception {
        // mApp must be set before anything else, since every later step reads the package manager
        // of this context.
        mApp = CoreTestSupport.start();
        // One PromoManager per process: make it again in this test's application.
        Field instance = PromoManager.class.getDeclaredField("promoManager");
        instance.setAccessible(true);
        // Passing null as both receiver and value clears the static field, so a manager left by an
        // earlier test cannot carry its app-presence state into this one's assertions.
        instance.set(null, null);

        // A game that can open its play URL is installed, another promoted app is not.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.towers";
        shadowOf(mApp.getPackageManager()).installPackage(installed);
        ComponentName towers = new ComponentName("com.example.towers", "com.example.towers.Play");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(towers);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("towers");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(towers, filter);
    }

    @Test
    public void thePromosArriveAndTheInstalledPromotedAppsAreKept() throws Exception {
        StandInServer.put("dapi/data/promo.getMMS", new JSONArray().put(new JSONObject().put("id", "p1").put("priority", 2)));
        // The md5 includes System.nanoTime, so each run sends a value different from any earlier
        // one.
        StandInServer.put("dapi/data/promo.appPresence", new JSONObject().put("md5", "md5-" + System.nanoTime())
                .put("play_urls", new JSONArray().put("towers://play").put("farm://play"))
                .put("packages", new JSONArray().put("com.example.towers").put("com.example.farm")));

        JSONObject answer = send();

        assertEquals("p1", answer.getJSONArray("data").getJSONObject(0).getString("id"));
        PromoManager promos = PromoManager.getInstance(mApp);
        assertEquals(new JSONArray().put("towers://play").toString(), promos.getPlayableUrlFromAppPresense().toString());
        assertEquals(new JSONArray().put("com.example.towers").toString(), promos.getPackagesFromAppPresence().toString());

        // The next request tells the server what this device has.
        send();
        // StandInServer logs each getMMS call under this key; the last entry is the second send,
        // whose args must carry the appPresence taken from the first answer.
        JSONArray log = (JSONArray) StandInServer.get("dapi/log/promo.getMMS");
        JSONObject lastArgs = log.getJSONObject(log.length() - 1).getJSONObject("args");
        assertEquals("com.example.towers", lastArgs.getJSONObject("appPresence").getJSONArray("packages").getString(0));
    }

    @Test
    public void theAppAsksForItsPromosOnceTheFeedIsShown() throws Exception {
        StandInServer.put("dapi/data/promo.getMMS", new JSONArray().put(new JSONObject().put("title", "Try towers")
                .put("track_id", "t1").put("asset_url", new JSONObject().put("value", "https://static.draw2.example/towers.png"))
                .put("metadata", new JSONObject().put("type", "promotedLink").put("priority", 2))));
        MainActivity main = Draw2TestSupport.startMain("40001902", "pia");

        // Opening tab 1 is the only step in this test that can lead to the promo request.
        Draw2TestSupport.openTab(main, 1);

        // Polls for up to 20000 ms, since the promo arrives asynchronously after the tab opens.
        assertTrue("no promo arrived", Draw2TestSupport.waitFor(() -> !PromoScheduler.getInstance().getPromos().isEmpty(), 20000));
        // The first promo's toString is expected to be its title.
        assertEquals("Try towers", PromoScheduler.getInstance().getPromos().get(0).toString());
    }

    /**
     * Builds a getMMS request for the production server setting and waits for either callback.
     * answer[0] ends up a JSONObject on success or a "code: message" String on failure, so the
     * instanceof assertion turns a failure into a message.
     */
    private JSONObject send() {
        // A one-element array serves as a holder, because the anonymous callback can only capture
        // effectively final locals.
        final Object[] answer = new Object[1];
        PromoRequest request = new PromoRequest(mApp, PromoRequestType.getMMS, "42", 1, 5007L, 3);
        request.setServer(PromoRequest.PromoDAPIServer.promoServerProd);
        request.send(new PromoResponse() {
            @Override
            public void onSuccess(JSONObject response, PromoRequestType requestType) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, PromoRequestType requestType) {
                answer[0] = errorCode + ": " + errorMessage;
            }
        });
        awaitSet(answer);
        assertTrue("the request failed: " + answer[0], answer[0] instanceof JSONObject);
        return (JSONObject) answer[0];
    }

    /**
     * Each round idles the main looper, so callbacks posted to the main thread run, and then
     * sleeps 20 ms. With up to 1000 rounds that is about 20 s before the null check fails. An
     * interrupt becomes an AssertionError instead of being swallowed.
     */
    private static void awaitSet(Object[] holder) {
        for (int i = 0; i < 1000 && holder[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer in time", holder[0]);
    }
}
