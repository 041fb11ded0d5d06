package com.meldelix.sdk.msc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.standin.StandInServer;

import java.util.concurrent.atomic.AtomicReference;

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
        MscTestSupport.await("experiments", () -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void initializeFetchesTheExperimentsOfTheAnonymousUser() {
        assertEquals(Boolean.TRUE, initialize());
        String zid = MSCManager.getAnnonymousZid();
        Object variant = StandInServer.get("dapi/experiment/" + zid + "/msc_master_xpromo");
        assertEquals(String.valueOf(variant), MSCManager.getWfnExperimentValue("msc_master_xpromo"));
    }

    @Test
    public void countersAreSentOnceTheAnonymousSessionExists() throws Exception {
        MSCManager.getZTrack().loginPageLoad("login", false);
        assertEquals(null, StandInServer.get("dapi/log/track.logCount"));
        initialize();
        MSCManager.getZTrack().loginPageClick("login", "back", false);
        MscTestSupport.await("logCount", () -> {
            Object log = StandInServer.get("dapi/log/track.logCount");
            return log != null && log.toString().contains("\"phylum\":\"load\"") && log.toString().contains("\"phylum\":\"click\"");
        });
    }
}
