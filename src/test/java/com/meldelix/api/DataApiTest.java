/*
 * Covers the data calls. Each test writes through the API and then reads back, or compares the
 * answer with what StandInServer recorded. Track and PushNotification report through their own
 * listener types. The test adapts each one into a Result by forwarding success to
 * onRequestComplete and errors to onError, so the same waiting and failure rules apply as for the
 * other calls.
 */
package com.meldelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.core.net.CoreTestSupport.Result;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data calls: user data, leaderboards, experiments, tracking and push contacts. */
@RunWith(RobolectricTestRunner.class)
public class DataApiTest {

    private Context mApp;
    private String mZid;

    @Before
    public void setUp() {
        mApp = CoreTestSupport.start();
        mZid = CoreTestSupport.anonymousLogin(mApp);
    }

    @Test
    public void userDataLevelIsSetThenRead() {
        Result<Boolean> set = new Result<Boolean>();
        // The level is sent as the string "7" but must read back as the Integer 7, so the
        // conversion on the way through is part of what is checked.
        UserData.getSharedInstance(mApp).setLevel(mZid, SNID.Anonymous, CoreTestSupport.APP_ID, "7", set);
        assertTrue(set.get());

        Result<Integer> read = new Result<Integer>();
        UserData.getSharedInstance(mApp).getLevel(mZid, SNID.Anonymous, CoreTestSupport.APP_ID, read);
        assertEquals(Integer.valueOf(7), read.get());
    }

    @Test
    public void leaderboardScoreIsSetThenListed() throws Exception {
        // Leaderboard takes its network id statically, so it is set before the shared instance is
        // used.
        Leaderboard.setSnid(SNID.Anonymous);
        Result<JSONArray> set = new Result<JSONArray>();
        Leaderboard.getSharedInstance(mApp).setScore("weekly", 42, null, set);
        // get() is called only to wait for the score to be stored and to fail on an error; the
        // returned array is not checked.
        set.get();

        Result<JSONArray> list = new Result<JSONArray>();
        Leaderboard.getSharedInstance(mApp).getList("weekly", "all", null, list);
        // Only the first entry of the "weekly" list is read, so the check relies on this user's
        // score being listed first.
        JSONObject entry = list.get().getJSONObject(0);
        assertEquals(mZid, entry.getString("zid"));
        assertEquals(42, entry.getInt("value"));
    }

    @Test
    public void experimentVariantIsTheOneTheServerDrew() throws Exception {
        Experiment.INSTANCE.init(mApp, SNID.Anonymous);
        final Result<Integer> variant = new Result<Integer>();
        // The 1 is passed as the default value; the test requires the answer to be the variant the
        // server drew instead.
        Experiment.INSTANCE.get("exp_palette", 1, new Experiment.ExperimentHandler<Integer>() {
            @Override
            public void onResponse(Integer response) {
                variant.onRequestComplete(response);
            }
        });
        int drawn = variant.get();
        // drawn is boxed to an Integer for this comparison, so it passes only if the server stored
        // an Integer of the same value under "dapi/experiment/<zid>/exp_palette".
        assertEquals(StandInServer.get("dapi/experiment/" + mZid + "/exp_palette"), drawn);
    }

    @Test
    public void trackSendsACountUnderTheUsersSession() throws Exception {
        Track track = Track.getSharedInstance(mApp, CoreTestSupport.APP_ID, SNID.Anonymous);
        // The session switch must succeed first, so the count below is sent under the anonymous
        // user's session.
        assertTrue(track.switchSession(mApp, SNID.Anonymous));
        final Result<String> sent = new Result<String>();
        track.setTrackListener(new Track$TrackListener() {
            @Override
            public void onError(String method, int errorCode, String errorMessage) {
                // The method name is put in front of the message so a failing get() shows which
                // call broke.
                sent.onError(errorCode, method + ": " + errorMessage);
            }

            @Override
            public void onSuccess(String method, String result) {
                sent.onRequestComplete(method);
            }
        });

        track.logCount("level_up", new JSONObject().put("kingdom", "board"));

        // onSuccess hands over the method name, so "track.logCount" confirms that the answer
        // belongs to this call.
        assertEquals("track.logCount", sent.get());
        JSONArray log = (JSONArray) StandInServer.get("dapi/log/track.logCount");
        // The server appends each logCount call to one array, so the last element is taken as this
        // test's entry.
        JSONObject last = log.getJSONObject(log.length() - 1);
        assertEquals(mZid, last.getString("zid"));
        assertEquals("level_up", last.getJSONObject("args").getString("counter"));
        assertEquals("board", last.getJSONObject("args").getString("kingdom"));
    }

    @Test
    public void pushContactIsRegisteredThenListed() {
        PushNotification push = PushNotification.getSharedInstance(mApp, SNID.Anonymous);
        final Result<Boolean> added = new Result<Boolean>();
        push.addToContactList("device-token-9", "uuid-9", null, new PushNotification.PushNotificationResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                added.onRequestComplete(object);
            }

            @Override
            public void onError(String error) {
                // The push listener reports only a message, so -1 is passed as the code; a
                // non-null message alone is enough to make get() fail.
                added.onError(-1, error);
            }
        });
        assertTrue(added.get());

        final Result<JSONObject> list = new Result<JSONObject>();
        push.getContactList(PushNotification.FilterType.ALL, new PushNotification.PushNotificationResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                list.onRequestComplete(object);
            }

            @Override
            public void onError(String error) {
                list.onError(-1, error);
            }
        });
        // The shape of the contact list is not read; the test only requires the registered token
        // to appear somewhere in its text.
        assertTrue(list.get().toString().contains("device-token-9"));
    }
}
