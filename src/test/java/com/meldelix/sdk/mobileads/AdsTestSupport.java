/*
 * Helpers shared by the ads tests. startAds starts the SDK against StandInServer unless it already
 * runs, and seedSlot, lineItem and content build the JSON slots the server answers with. waitFor
 * idles the main looper until a condition holds, and stopAds waits for event uploads to settle
 * before stopping. Tests call startAds first and stopAds in tearDown; field reads private SDK
 * fields so tests can reach web views and the uploader's state.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.meldelix.sdk.zap.adengine.AdEngineMethodCall;
import com.meldelix.sdk.zap.auth.ZapAnonymousAuthorization;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the ads SDK the way the app does, against the stand-in server, and builds the ad slots the
 * server answers with.
 */
final class AdsTestSupport {

    /**
     * Shared by uniqueSlot, lineItem and content, so no two ids or slot names built in one process
     * repeat.
     */
    private static final AtomicInteger sIds = new AtomicInteger(1);

    private AdsTestSupport() {
    }

    /**
     * The app's start: ZapAnonymousAuthorization for the app id, client id 3. An app that already
     * started the SDK is left as it is.
     */
    static Application startAds() {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // Skipped when the ads manager reports it was already started, so a second call keeps the
        // SDK as it is.
        if (!MeldelixAdsManager.wasStarted()) {
            // getIdentifier returns 0 when the app has no config_app_id string resource; in that
            // case a fixed app id is used.
            int appIdRes = app.getResources().getIdentifier("config_app_id", "string", app.getPackageName());
            String appId = appIdRes != 0 ? app.getString(appIdRes) : "draw2";
            AdEngineMethodCall.setPluginName("adEngine");
            MeldelixAdsManager.start(app, ZapAnonymousAuthorization.getSharedInstance(appId), appId, 3);
        }
        return app;
    }

    /**
     * Stops the SDK once its event uploads have settled, so that no upload finishes against the
     * event store that stop closes.
     */
    static void stopAds() throws Exception {
        AdFactory factory = MeldelixAdsManager.INSTANCE.getAdFactory();
        if (factory != null) {
            // The uploader sits two private levels down, in the factory's report service, so it is
            // read by reflection.
            AdEventUploader uploader = field(field(factory, "mReportService"), "mEventUploader");
            int idleChecks = 0;
            long end = System.currentTimeMillis() + 5000;
            // Waits until the uploader is seen IDLE three checks in a row, about 50 ms apart, or
            // until 5 seconds pass. Any non-idle check resets the count, so an upload that starts
            // between checks is waited out.
            while (idleChecks < 3 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                idleChecks = uploader.getState() == AdEventUploader.State.IDLE ? idleChecks + 1 : 0;
                Thread.sleep(50);
            }
        }
        // stop runs even when the uploader never settled within the 5 seconds.
        MeldelixAdsManager.INSTANCE.stop(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, as the app's threads and the server work. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Gives the condition up to 20 seconds and idles the main looper before each check so
        // results posted to it are seen. fail throws, so a normal return always means the
        // condition held.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** A slot name no other test uses, so that server state of other tests does not matter. */
    static String uniqueSlot(String prefix) {
        // The counter alone is unique within the process, and System.nanoTime keeps names apart
        // across runs that see the same server state, for example MOB_DS2_BAN_1_ followed by the
        // time.
        return prefix + "_" + sIds.getAndIncrement() + "_" + System.nanoTime();
    }

    /** Seeds the server with one ad slot and its line items. */
    static void seedSlot(String slotName, String type, JSONObject... lineItems) throws Exception {
        // Every slot is 320 by 50, and the line items go in as given, so a call with none seeds a
        // slot that has no line items.
        JSONObject slot = new JSONObject().put("name", slotName).put("type", type).put("height", 50).put("width", 320)
                .put("lineItems", new JSONArray(java.util.Arrays.asList(lineItems)));
        StandInServer.put("ads/slot/" + slotName, slot);
    }

    static JSONObject lineItem(String creativeType, JSONObject... contents) throws Exception {
        int id = sIds.getAndIncrement();
        // The creative id is 100 plus the line item id and the impression id reuses it; for
        // example, line item 7 gets creative 107 and impression imp-7. Each line item carries
        // exactly one creative.
        JSONObject creative = new JSONObject().put("id", 100 + id).put("type", creativeType)
                .put("redirect", "https://www.obrorio.com/dispatch/redirect").put("contents", new JSONArray(java.util.Arrays.asList(contents)));
        return new JSONObject().put("id", id).put("impressionId", "imp-" + id)
                .put("creatives", new JSONArray().put(creative));
    }

    static JSONObject content(String payloadType, String payload) throws Exception {
        return new JSONObject().put("id", sIds.getAndIncrement()).put("class", "content").put("payloadType", payloadType)
                .put("payload", payload).put("width", 320).put("height", 50);
    }

    /** The slot names of every selectAds call the server got. */
    static List<String> selectedSlots() {
        List<String> names = new ArrayList<String>();
        // Only a JSONArray of recorded calls is read; any other value gives an empty list, and a
        // call without adSlotNames adds nothing.
        Object selects = StandInServer.get("ads/selects");
        if (selects instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) selects).length(); i++) {
                JSONArray slots = ((JSONArray) selects).optJSONObject(i).optJSONObject("args").optJSONArray("adSlotNames");
                for (int j = 0; slots != null && j < slots.length(); j++) {
                    names.add(slots.optString(j));
                }
            }
        }
        return names;
    }

    /** A field of an object, for views the SDK keeps to itself until an ad is shown. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // Walks up from the runtime class so that fields declared in a superclass are found;
        // NoSuchFieldException is thrown only after the walk passes Object.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** What a real web view does when its page has loaded. */
    static void finishPage(WebView webView) {
        // The shadow web view does not call onPageFinished by itself, so the client the SDK
        // installed is called with the last loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }
}
