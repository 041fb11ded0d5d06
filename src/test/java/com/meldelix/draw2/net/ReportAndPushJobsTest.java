/*
 * Checks that reports and pushes reach StandInServer. Each test signs in with deviceLogin,
 * triggers the app call, and then polls the server's stored keys with await. reportsBy scans every
 * key under dapi/csreport/ and keeps only the reports filed by the given user. That way each test
 * counts only its own reports, even though the server and its stored reports are shared across
 * tests.
 */
package com.meldelix.draw2.net;

import static com.meldelix.draw2.model.DataJobSupport.await;
import static com.meldelix.draw2.model.DataJobSupport.deviceLogin;
import static com.meldelix.draw2.model.DataJobSupport.models;
import static com.meldelix.draw2.model.DataJobSupport.newUserId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.meldelix.draw2.SocialPushNotificationManager;
import com.meldelix.draw2.manager.SMCSReportManager;
import com.meldelix.draw2.manager.SMCSReportManager.CSReportCategoryCode;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reports (SMCSReportManager over the DAPI csreport) and push sending (PushService). */
@RunWith(RobolectricTestRunner.class)
public class ReportAndPushJobsTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static List<JSONObject> reportsBy(String reporter) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String key : StandInServer.keys("dapi/csreport/")) {
            JSONObject report = (JSONObject) StandInServer.get(key);
            if (reporter.equals(report.optString("reporter"))) {
                found.add(report);
            }
        }
        return found;
    }

    @Test
    public void userAndDrawingReportsReachTheReportService() throws Exception {
        String me = deviceLogin("lea");
        String bob = newUserId("bob");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMCSReportManager reports = SMCSReportManager.getInstance();
        SMCSReportManager.callReportUser(reports, activity, CSReportCategoryCode.CSReportCategorySpam, bob);
        // The report is sent in the background, so the test waits until exactly one report by this
        // user is stored before reading its fields.
        await("the user report", () -> reportsBy(me).size() == 1);
        JSONObject userReport = reportsBy(me).get(0);
        assertEquals(bob, userReport.getString("reportedZid"));
        assertEquals("dst2-user", userReport.getString("service"));
        assertEquals(5, userReport.getJSONArray("categoryCodes").getInt(0));

        // A drawing the user sees in a feed (here the details cache).
        SMFeedItemVO drawing = JsonHelper.fromJson("{\"uri\":\"feeditem:77\",\"userId\":\"" + bob
                + "\",\"type\":1,\"meta\":{\"dataUrl\":\"https://share.draw2.example/files/f7\"}}", SMFeedItemVO.class);
        // The drawing goes into the feed details cache first. The assertions below expect bob and
        // the image address, and only this cached item carries them.
        models().getFeedDetailsModel().cloneAndAddItem(drawing);
        SMCSReportManager.callReportItem(reports, activity, CSReportCategoryCode.CSReportCategoryNudity, "feeditem:77");
        await("the drawing report", () -> reportsBy(me).size() == 2);
        // The order in which the server lists its keys is not relied on: whichever of the two
        // reports names the dst2-imagefeed service is taken as the drawing report.
        JSONObject itemReport = reportsBy(me).get(0).optString("service").equals("dst2-imagefeed") ? reportsBy(me).get(0) : reportsBy(me).get(1);
        assertEquals(bob, itemReport.getString("reportedZid"));
        // Both values arrive URL-encoded: feeditem:77 becomes feeditem%3A77, and the colons and
        // slashes of the image address become %3A and %2F.
        assertEquals("feeditem%3A77", itemReport.getJSONObject("otherInfo").getString("feedItemId"));
        assertEquals("https%3A%2F%2Fshare.draw2.example%2Ffiles%2Ff7", itemReport.getJSONObject("otherInfo").getString("image"));
        await("the reported drawing gone from the feeds", () -> SMFeedCacheRegistry.getInstance().getCachedFeedItemsByUriOrReferenceUri("feeditem:77").isEmpty());
        // The report's callback flags the drawing just after it takes it out of the feeds.
        await("the drawing flagged as reported", () -> models().getCurrentFeedItemPropertyModel().propertyForFeedUri("feeditem:77") != null
                && models().getCurrentFeedItemPropertyModel().propertyForFeedUri("feeditem:77").getIsReported());
    }

    @Test
    public void chatPushIsSentToTheReceiver() throws Exception {
        String me = deviceLogin("max");
        String receiver = newUserId("ned");
        SocialPushNotificationManager.getInstance().sendChatEvent(receiver);
        JSONObject[] sent = new JSONObject[1];
        // The push/sent list holds every push sent so far, across tests. The loop keeps the last
        // entry whose text mentions the receiver, and sent is a one-element array so that the
        // lambda can write to it.
        await("the push", () -> {
            JSONArray all = (JSONArray) StandInServer.get("push/sent");
            for (int i = 0; all != null && i < all.length(); i++) {
                if (all.optJSONObject(i).toString().contains(receiver)) {
                    sent[0] = all.optJSONObject(i);
                }
            }
            return sent[0] != null;
        });
        // The pushed event is a chat event whose data names chat and the sender, and whose sender
        // field is the signed-in user.
        assertEquals("CHAT_EVENT", sent[0].getString("event"));
        assertEquals(receiver, sent[0].getJSONArray("receivers").getString(0));
        assertEquals("chat", sent[0].getJSONObject("data").getString("u1"));
        assertEquals(me, sent[0].getJSONObject("data").getString("u2"));
        assertEquals(me, sent[0].getString("sender"));
        assertNull(sent[0].optJSONObject("error"));
    }
}
