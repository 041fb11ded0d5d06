package com.meldelix.draw2.model;

import static com.meldelix.draw2.model.DataJobSupport.await;
import static com.meldelix.draw2.model.DataJobSupport.login;
import static com.meldelix.draw2.model.DataJobSupport.models;
import static org.junit.Assert.assertTrue;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.feed.SMFeedItemPropertyModel;
import com.meldelix.draw2.model.quest.SMQuestVO;
import com.meldelix.draw2.model.wordlist.SMExclusionListModel;
import com.meldelix.draw2.model.wordlist.SMWordHistoryModel;
import com.meldelix.draw2.net.JsonHelper;
import com.meldelix.standin.StandInServer;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The blob-backed collections (user properties, quest statuses, word history, feed-item properties) as the
 * login's sync creates them on the blob service, and a later change stored by compare-and-store. The inventory
 * the app binds (SMMecoInventoryModel) lives in the economy: its syncRemote sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BlobCollectionsJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static JSONObject blob(String me, String table) {
        return (JSONObject) StandInServer.get("blob/" + SomethingApplication.getAppId() + "/" + me + "/" + me + ":" + table + "_" + me);
    }

    @Test
    public void loginSyncCreatesTheBlobsAndLaterChangesAreStored() throws Exception {
        String me = login("hal");
        models().getQuestListModel().setDataSource(Collections.singletonList(
                JsonHelper.fromJson("{\"questId\":5,\"key\":\"q5\",\"tasks\":[]}", SMQuestVO.class)));
        SomethingApplication app = SomethingApplication.getInstance();
        SomethingApplication.setSyncPending(app, true);
        app.syncRemoteModels(true);
        for (String table : new String[] {"userproperties", "queststatus", "wordlist", "feeditemproperty"}) {
            await(table + " created", () -> blob(me, table) != null);
        }
        assertTrue(blob(me, "queststatus").toString().contains("\"questId\":5"));
        await("the quest statuses' revision", () -> models().getQuestStatusModel().getVersion() == 1);

        SMWordHistoryModel words = models().getWordHistoryModel();
        SMFeedItemPropertyModel itemProperties = models().getCurrentFeedItemPropertyModel();
        await("the created revisions", () -> words.getVersion() == 1 && itemProperties.getVersion() == 1);
        words.incrementDrawForWord(7, true);
        itemProperties.persistItem(itemProperties.addNewPropertyForFeedUri("feeditem:9"));
        // The app's next sync of the user's models stores the changes (here without waiting out the sync interval).
        words.setRemoteSyncInterval(0);
        itemProperties.setRemoteSyncInterval(0);
        words.syncRemote(true);
        itemProperties.syncRemote(true);
        await("the stored word", () -> blob(me, "wordlist").toString().contains("\"wordId\":7"));
        await("the stored item property", () -> blob(me, "feeditemproperty").toString().contains("feeditem:9"));
        await("the stored revisions", () -> words.getVersion() == 2 && itemProperties.getVersion() == 2);
    }

    @Test
    public void aChangeMadeWhileAStoreIsUnderwayIsStoredByTheNextSync() throws Exception {
        String me = login("ivy");
        SomethingApplication app = SomethingApplication.getInstance();
        SomethingApplication.setSyncPending(app, true);
        app.syncRemoteModels(true);
        SMWordHistoryModel words = models().getWordHistoryModel();
        await("the word history's revision", () -> words.getVersion() == 1);
        words.setRemoteSyncInterval(0);
        words.syncRemote(true);
        // The next sync waits out an interval, as the app's does, so it sends the revision this store gets back.
        words.setRemoteSyncInterval(3000);
        // Drawn before the store's answer arrives (it is handled on this thread, after this test's next wait).
        words.incrementDrawForWord(8, true);
        await("the word drawn during the store", () -> blob(me, "wordlist").toString().contains("\"wordId\":8"));
    }

    @Test
    public void anotherPlayersExclusionListHoldsThatPlayersRecentWords() throws Exception {
        String me = login("jay");
        String other = DataJobSupport.newUserId("kim");
        String blobs = "blob/" + SomethingApplication.getAppId() + "/" + me + "/";
        StandInServer.put(blobs + me + ":recentList", new JSONObject().put("revision", 1)
                .put("data", new JSONObject().put("list", new JSONArray().put(1))));
        StandInServer.put(blobs + other + ":recentList", new JSONObject().put("revision", 1)
                .put("data", new JSONObject().put("list", new JSONArray().put(3).put(4))));
        SMExclusionListModel exclusions = models().getExclusionListModel();
        exclusions.getListForUser(other);
        exclusions.syncRemote(true);
        await("the other player's two words", () -> exclusions.getListForUser(other).size() == 2);
    }
}
