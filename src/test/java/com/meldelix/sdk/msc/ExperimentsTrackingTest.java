/*
 * Tests the start of MSCManager: initializeWithCallback obtains an anonymous session, fetches
 * experiments and reports either a Boolean result or an MscMeldelixError to its listener. Each
 * test gets a context from MscTestSupport.start, while StandInServer keeps what earlier tests
 * logged, so counters are compared by position rather than in total. One test checks that
 * resetting the anonymous session does not answer the finished start a second time. Another checks
 * that ZTrack counters logged before the session exists reach the server only after initialize.
 */
package com.meldelix.sdk.msc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.standin.StandInServer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK start (anonymous session, experiments) and the tracking counters it sends. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentsTrackingTest {

    private Context app;

    @Before
    public void setUp() {
        app = MscTestSupport.start();
    }

    /** Starts the SDK as the app's login does: anonymous session, then experiments. */
    private Object initialize() {
        // Whichever callback fires, result or error, is stored here and returned, so a caller can
        // tell them apart by type.
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        MSCManager.getInstance().initializeWithCallback(new MscResponseListener<Boolean>() {
            @Override
            public void onSuccess(MscTaskResult<Boolean> result) {
                outcome.set(result.getResult());
            }

            @Override
            public void onError(MscMeldelixError error) {
                outcome.set(error);
            }
        });
        // null means neither callback has run; Boolean.FALSE would also end the wait, since only
        // the absence of an answer keeps it going.
        MscTestSupport.await("experiments", () -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void initializeFetchesTheExperimentsOfTheAnonymousUser() {
        assertEquals(Boolean.TRUE, initialize());
        String zid = MSCManager.getAnnonymousZid();
        // The variant the server holds for msc_master_xpromo under the anonymous zid must equal
        // getWfnExperimentValue, compared as strings.
        Object variant = StandInServer.get("dapi/experiment/" + zid + "/msc_master_xpromo");
        assertEquals(String.valueOf(variant), MSCManager.getWfnExperimentValue("msc_master_xpromo"));
    }

    @Test
    public void aNewAnonymousSessionDoesNotAnswerTheFinishedStartAgain() throws Exception {
        final AtomicInteger answers = new AtomicInteger();
        MSCManager.getInstance().initializeWithCallback(new MscResponseListener<Boolean>() {
            @Override
            public void onSuccess(MscTaskResult<Boolean> result) {
                answers.incrementAndGet();
            }

            @Override
            public void onError(MscMeldelixError error) {
                answers.incrementAndGet();
            }
        });
        MscTestSupport.await("experiments", () -> answers.get() > 0);
        final AtomicReference<String> reobtained = new AtomicReference<String>();
        // The session is reset only after the first start has answered, so any further callback on
        // answers would come from this reset.
        AnonymousAuthManager.getInstance(app).resetAndReobtainAnonSession(new AnonymousAuthManager.MscAnonymousAuthListener() {
            @Override
            public void onSuccess(String zid) {
                reobtained.set(zid);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                reobtained.set("error " + errorCode);
            }
        });
        MscTestSupport.await("the new anonymous session", () -> reobtained.get() != null);
        // Waiting for every request, not only the new session, lets a late second answer arrive
        // before the count of 1 is checked.
        MscTestSupport.await("requests", MscTestSupport::requestsDone);
        assertEquals(1, answers.get());
    }

    @Test
    public void countersAreSentOnceTheAnonymousSessionExists() throws Exception {
        // Earlier tests and the app's own start may have logged counters already: only later ones count.
        int before = loginPageCounters(0).length();
        // A load counter logged before initialize must not have been sent: no new login:page
        // entries past before.
        MSCManager.getZTrack().loginPageLoad("login", false);
        assertEquals(0, loginPageCounters(before).length());
        initialize();
        MSCManager.getZTrack().loginPageClick("login", "back", false);
        // Both the held load counter and the click logged after initialize must show up among the
        // entries past before.
        MscTestSupport.await("logCount", () -> {
            String sent = loginPageCounters(before).toString();
            return sent.contains("\"phylum\":\"load\"") && sent.contains("\"phylum\":\"click\"");
        });
    }

    /** The login page counters the server got, from the given one on. */
    private static JSONArray loginPageCounters(int from) {
        // Keeps the args of every logCount entry whose counter is "login:page", then copies those
        // from index from on. With three such counters and from 1, the second and third come back;
        // a from at or past the end, or no entries at all, gives an empty array.
        JSONArray all = (JSONArray) StandInServer.get("dapi/log/track.logCount");
        JSONArray counters = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject args = all.optJSONObject(i).optJSONObject("args");
            if (args != null && "login:page".equals(args.optString("counter"))) {
                counters.put(args);
            }
        }
        JSONArray later = new JSONArray();
        for (int i = from; i < counters.length(); i++) {
            later.put(counters.opt(i));
        }
        return later;
    }
}
