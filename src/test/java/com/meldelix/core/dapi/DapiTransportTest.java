package com.meldelix.core.dapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldelix.api.Conversation;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.standin.StandInServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A DAPI call sent through the connection manager: at once, or queued, stored and sent in a burst. */
@RunWith(RobolectricTestRunner.class)
public class DapiTransportTest {

    private Context mApp;

    @Before
    public void setUp() {
        mApp = CoreTestSupport.start();
    }

    @After
    public void tearDown() {
        // The interval the app runs with.
        ConnectionManager.INSTANCE.setBurstTimer(120000L);
        ConnectionManager.INSTANCE.restartBurstTimer();
    }

    /** Sends one call now and waits for its listener. */
    private static Answer send(String method, JSONObject args) throws InterruptedException {
        Answer answer = new Answer();
        ConnectionManager.INSTANCE.executeRequest(new DAPIRequest("https://api.meldelix.com/", method,
                args.toString(), CoreTestSupport.APP_ID, answer), null);
        assertTrue("no answer in time", answer.done.await(20, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void immediateCallIsSentAndItsAnswerParsed() throws Exception {
        Answer answer = send("auth.registerDevice", new JSONObject().put("password", "secret1"));

        assertTrue(answer.response.isSuccess());
        String zid = answer.response.getDataJSONObject().getString("zid");
        // The call reached the server: the device account it made answers with the zid.
        assertNotNull(StandInServer.get("dapi/account/" + zid));
    }

    @Test
    public void callErrorOfTheServerIsReportedAsUnsuccessful() throws Exception {
        Answer answer = send("auth.issueToken", new JSONObject().put("userId", "nobody").put("password", "x"));

        assertFalse(answer.response.isSuccess());
        assertNotNull(answer.response.getDapiCallError());
    }

    @Test
    public void immediateCallWithoutNetworkFailsWithClientError() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Answer answer = new Answer();

        ConnectionManager.INSTANCE.executeRequest(new DAPIRequest("https://api.meldelix.com/", "auth.registerDevice",
                "{}", CoreTestSupport.APP_ID, answer), null);

        assertTrue(answer.done.await(1, TimeUnit.SECONDS));
        assertEquals(600, answer.errorCode);
    }

    @Test
    public void queuedCallsAreStoredThenSentTogetherInABurstAndEachAnswerReachesItsListener() throws Exception {
        CoreTestSupport.anonymousLogin(mApp);
        Conversation conversation = Conversation.getSharedInstance(mApp);
        Conversation.setSnid(SocialUtil.SNID.Anonymous);
        String first = create(conversation, "first");
        String second = create(conversation, "second");
        final List<String> firstGot = new CopyOnWriteArrayList<String>();
        final List<String> secondGot = new CopyOnWriteArrayList<String>();
        final CountDownLatch both = new CountDownLatch(2);
        // Offline while they are queued, so that no flush set off by the app's own requests sends one alone.
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        conversation.get(new JSONArray().put(first), null, false, answers(firstGot, both));
        conversation.get(new JSONArray().put(second), null, false, answers(secondGot, both));

        // Queued calls wait in the database until the next burst.
        assertEquals(2, CoreTestSupport.awaitStored(conversationClient(), 2));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        int logged = batches();
        ConnectionManager.INSTANCE.setBurstTimer(200L);
        ConnectionManager.INSTANCE.restartBurstTimer();

        assertTrue("no burst answers in time", both.await(20, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList(first), firstGot);
        assertEquals(java.util.Arrays.asList(second), secondGot);
        // Both went in one request, and left the database.
        assertEquals(logged + 1, batches());
        assertEquals(0, CoreTestSupport.awaitStored(conversationClient(), 0));
    }

    @Test
    public void callQueuedAfterABurstThatFoundNothingIsSentByTheNextBurst() throws Exception {
        CoreTestSupport.anonymousLogin(mApp);
        Conversation conversation = Conversation.getSharedInstance(mApp);
        Conversation.setSnid(SocialUtil.SNID.Anonymous);
        String first = create(conversation, "first");
        ConnectionManager.INSTANCE.setBurstTimer(200L);
        ConnectionManager.INSTANCE.restartBurstTimer();
        // A few bursts go by with nothing stored.
        Thread.sleep(1000);
        final List<String> got = new CopyOnWriteArrayList<String>();
        final CountDownLatch answered = new CountDownLatch(1);

        conversation.get(new JSONArray().put(first), null, false, answers(got, answered));

        assertTrue("the queued call was never sent", answered.await(20, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList(first), got);
    }

    /** A listener that keeps the conversation ids it is answered with. */
    private static SocialUtil.SocialResponseListener<JSONObject> answers(final List<String> got, final CountDownLatch done) {
        return new SocialUtil.SocialResponseListener<JSONObject>() {
            @Override
            public void onRequestComplete(JSONObject response) {
                for (java.util.Iterator<String> keys = response.keys(); keys.hasNext(); ) {
                    got.add(keys.next());
                }
                done.countDown();
            }

            @Override
            public void onError(int error, String message) {
                got.add("error " + message);
                done.countDown();
            }
        };
    }

    private static String create(Conversation conversation, String name) throws Exception {
        CoreTestSupport.Result<JSONObject> created = new CoreTestSupport.Result<JSONObject>();
        conversation.create(new JSONObject().put("name", name), created);
        return created.get().keys().next();
    }

    private static Class<?> conversationClient() throws ClassNotFoundException {
        return Class.forName("com.meldelix.api.ConversationClient");
    }

    /** How many requests with more than one call the server has answered. */
    private static int batches() {
        Object count = StandInServer.get("dapi/stats/multiCallRequests");
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }

    private static class Answer implements ResponseListener<DAPIResponse> {
        final CountDownLatch done = new CountDownLatch(1);
        volatile DAPIResponse response;
        volatile int errorCode;

        @Override
        public void onSuccess(int statusCode, Header[] headers, DAPIResponse r) {
            response = r;
            done.countDown();
        }

        @Override
        public void onError(int code, String message, DAPIResponse r) {
            errorCode = code;
            response = r;
            done.countDown();
        }
    }
}
