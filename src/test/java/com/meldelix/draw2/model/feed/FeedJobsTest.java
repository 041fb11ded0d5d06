package com.meldelix.draw2.model.feed;

import static com.meldelix.draw2.model.DataJobSupport.await;
import static com.meldelix.draw2.model.DataJobSupport.login;
import static com.meldelix.draw2.model.DataJobSupport.models;
import static com.meldelix.draw2.model.DataJobSupport.newUserId;
import static com.meldelix.draw2.model.DataJobSupport.seedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.RefreshableCallback;
import com.meldelix.standin.StandInServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feeds and galleries, an item's details, comments and likes: the feed models over FeedService. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** A feed item as the share service keeps it; returns its uri. */
    private static String seedItem(String userId, int type, String feedName, String tag) throws Exception {
        // The clock value is both the item's key and the suffix of its uri, so seedItem can
        // rebuild the uri.
        String id = String.valueOf(System.nanoTime());
        StandInServer.put("feed/item/" + id, new JSONObject().put("id", id).put("uri", "feeditem:" + id).put("userId", userId)
                .put("appId", 1).put("feedName", feedName).put("type", type).put("timestamp", System.currentTimeMillis())
                .put("isPrivate", false).put("tags", new JSONArray().put(tag)).put("fromUserIds", new JSONArray().put(userId))
                .put("imageUrl", "https://share.draw2.example/files/f1").put("caption", "a " + tag));
        return "feeditem:" + id;
    }

    private static List<SMFeedItemVO> refresh(SMFeedModel feed) {
        AtomicBoolean done = new AtomicBoolean();
        // Either callback ends the wait; a failed refresh shows up as a wrong list in the
        // assertions.
        feed.refresh(true, new RefreshableCallback() {
            @Override
            public void onSuccess(List<? extends PersistentVO> results, int count) {
                done.set(true);
            }

            @Override
            public void onFailure(List<? extends PersistentVO> results, int count) {
                done.set(true);
            }
        });
        await("the feed", done::get);
        // Read after the wait, when the refreshed items are in the model.
        return feed.sortedList();
    }

    private static Set<String> uris(List<SMFeedItemVO> items) {
        Set<String> uris = new HashSet<String>();
        for (SMFeedItemVO item : items) {
            uris.add(item.getUri());
        }
        return uris;
    }

    @Test
    public void feedsAndGalleriesShowTheServersItems() throws Exception {
        String me = login("ida");
        String bob = newUserId("bob");
        seedUser(bob, "bob");
        String tag = "cats" + System.nanoTime();
        // Following bob puts his items in this user's social feed.
        StandInServer.put("follow/" + me, new JSONArray().put(bob));
        String drawing = seedItem(bob, 1, "drawings", tag);
        String liked = seedItem(bob, 4, "public", "likes");

        assertEquals(new HashSet<String>(Arrays.asList(drawing, liked)), uris(refresh(models().getSocialFeedModel(me))));
        // The tag carries a clock suffix, so only the drawing has it and it comes first in the
        // gallery.
        assertEquals(drawing, refresh(models().getTagGalleryFeedModel(tag)).get(0).getUri());
        assertEquals(2, refresh(models().getProfileGalleryFeedModel(bob)).size());
        // The named feed "drawings" lists the drawing (leaving the likes out is the server's to do).
        assertTrue(uris(refresh(models().getDrawingsGalleryFeedModel(bob))).contains(drawing));
        List<SMFeedItemVO> likes = refresh(models().getLikesFeedModel(bob));
        assertEquals(1, likes.size());
        assertEquals(liked, likes.get(0).getUri());
    }

    @Test
    public void itemDetailsCommentsAndLikesGoThroughTheFeedService() throws Exception {
        String me = login("jon");
        String bob = newUserId("bob");
        seedUser(bob, "bob");
        StandInServer.put("follow/" + me, new JSONArray().put(bob));
        String uri = seedItem(bob, 1, "drawings", "dogs");
        // The server key is the uri minus its "feeditem:" prefix.
        JSONObject stored = (JSONObject) StandInServer.get("feed/item/" + uri.substring("feeditem:".length()));
        StandInServer.put("feed/item/" + stored.getString("id"), stored.put("comments", new JSONArray()
                .put(new JSONObject().put("userId", bob).put("timestamp", 5).put("text", "my dog"))));
        // Bob's single item is the only one in the feed.
        SMFeedItemVO item = refresh(models().getSocialFeedModel(me)).get(0);

        AtomicReference<SMFeedItemVO> details = new AtomicReference<SMFeedItemVO>();
        models().getFeedDetailsModel().getFeedItemDetails(item, details::set);
        await("the item's details", () -> details.get() != null);
        assertEquals("my dog", details.get().getCommentAtIndexAsSMComment(0).getText());

        SMFeedModel.commentOnFeedItem(item, "good dog");
        SMLikeItemVO.likeFeedItem(item, "feed");
        JSONObject[] onServer = new JSONObject[1];
        // The array holds the last fetch, because a lambda cannot assign a local variable; the
        // assertion below reuses it.
        await("the comment and like on the server", () -> {
            onServer[0] = (JSONObject) StandInServer.get("feed/item/" + stored.optString("id"));
            return onServer[0].toString().contains("good dog") && onServer[0].has("likes");
        });
        // Likes are keyed by the liking user's id, each with a like flag.
        assertTrue(onServer[0].getJSONObject("likes").getJSONObject(me).getBoolean("like"));
    }
}
