/*
 * Walks one drawing through the feed tab and its follow-on screens against StandInServer. The test
 * follows bob, seeds his drawing five minutes old with the word "cat", then likes it from its card
 * and opens the likes list. It then opens the details screen, posts a comment and deletes it.
 * After each action it polls the stored feed item through item(), so every step is confirmed by
 * what the server holds rather than only by the UI.
 */
package com.meldelix.draw2.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.RowTexts;
import com.meldelix.draw2.FeedAdapter;
import com.meldelix.draw2.activity.LikesListActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMCommentVO;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A drawing in the feed: liking it, its likes list, its details, and adding and deleting a comment there. */
@RunWith(RobolectricTestRunner.class)
public class DrawingDetailsJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** The feed's card of its first drawing, as the list shows it. */
    static View firstDrawingCard(MainActivity main) {
        Draw2TestSupport.openTab(main, 1);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.social_feed_list_view);
        final int[] position = {-1};
        assertTrue(Draw2TestSupport.waitFor(() -> {
            FeedAdapter feed = (FeedAdapter) Draw2TestSupport.adapterOf(list.getRefreshableView());
            for (int i = 0; feed != null && i < feed.getCount(); i++) {
                if (feed.getItem(i) instanceof SMFeedItemVO) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000));
        return Draw2TestSupport.adapterOf(list.getRefreshableView()).getView(position[0], null, list.getRefreshableView());
    }

    /**
     * Strips the "feeditem:" prefix from the uri and reads that item from StandInServer. The
     * result is cast to JSONObject, so callers rely on the key holding an object.
     */
    static JSONObject item(String uri) {
        return (JSONObject) StandInServer.get("feed/item/" + uri.substring("feeditem:".length()));
    }

    @Test
    public void likeThenLikesListThenDetailsWithACommentAddedAndDeleted() throws Exception {
        // Adds nanoTime modulo one million to 42000000, so each run gets a different user id and
        // does not collide with data left by earlier runs.
        String me = String.valueOf(42000000 + System.nanoTime() % 1000000);
        String bob = "bob" + me;
        Draw2TestSupport.seedUser(bob, "bob");
        StandInServer.put("follow/" + me, new JSONArray().put(bob));
        // Dating the drawing five minutes back is what makes the card's time label read "5m ago"
        // below.
        final String uri = Draw2TestSupport.seedDrawing(bob, "a cat", System.currentTimeMillis() - 5 * 60000);
        // Read-modify-write of the stored item: it takes the seeded item, adds meta.word "cat" and
        // puts it back before the app starts.
        StandInServer.put("feed/item/" + uri.substring("feeditem:".length()), item(uri).put("meta", new JSONObject().put("word", "cat")));
        MainActivity main = Draw2TestSupport.startMain(me, "ann");
        View card = firstDrawingCard(main);
        assertEquals("5m ago", ((android.widget.TextView) card.findViewById(R.id.title_cell_time)).getText().toString());

        card.findViewById(R.id.meta_like_button).performClick();
        // The like counts as stored once the item's likes object has a key equal to me.
        assertTrue(Draw2TestSupport.waitFor(() -> item(uri).optJSONObject("likes") != null
                && item(uri).optJSONObject("likes").has(me), 15000));
        // The same card view is read again after the like, so its count must have been updated in
        // place to "1".
        assertEquals("1", ((android.widget.TextView) card.findViewById(R.id.meta_like_count)).getText().toString());

        card.findViewById(R.id.meta_like_count).performClick();
        Intent likes = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(LikesListActivity.class.getName(), likes.getComponent().getClassName());
        LikesListActivity likers = Robolectric.buildActivity(LikesListActivity.class, likes).setup().get();
        final ListView likersList = (ListView) likers.findViewById(R.id.follows_list_view);
        // Exactly one liker is expected: the like just made.
        assertTrue(Draw2TestSupport.waitFor(() -> likersList.getAdapter() != null && Draw2TestSupport.adapterOf(likersList).getCount() == 1, 15000));

        card.findViewById(R.id.meta_more_button).performClick();
        Intent details = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(DetailedDrawingActivity.class.getName(), details.getComponent().getClassName());
        final DetailedDrawingActivity activity = Robolectric.buildActivity(DetailedDrawingActivity.class, details).setup().get();
        // The details screen is titled with the drawing's word.
        assertEquals("cat", ((android.widget.TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_title_text)).getText().toString());
        Draw2TestSupport.type(activity, R.id.detailed_drawing_comment, "nice cat");
        Draw2TestSupport.click(activity, R.id.detailed_drawing_send);
        assertTrue(Draw2TestSupport.waitFor(() -> item(uri).optJSONArray("comments") != null
                && item(uri).optJSONArray("comments").length() == 1, 15000));
        // Only one comment exists at this point, so index 0 is the one just posted.
        assertEquals("nice cat", item(uri).getJSONArray("comments").getJSONObject(0).getString("text"));

        // The details screen opened again shows the comment from the server.
        final DetailedDrawingActivity again = Robolectric.buildActivity(DetailedDrawingActivity.class, details).setup().get();
        final ListView comments = (ListView) again.findViewById(R.id.detailed_drawing_list);
        // The timestamp comes from the server's copy. The wait therefore matches the row to the
        // stored comment, not to a local echo of the typed text.
        final long posted = item(uri).getJSONArray("comments").getJSONObject(0).getLong("timestamp");
        assertTrue(Draw2TestSupport.waitFor(() -> Draw2TestSupport.adapterOf(comments).getCount() == 1
                && ((SMCommentVO) Draw2TestSupport.adapterOf(comments).getItem(0)).getTimestamp() == posted, 15000));
        View comment = Draw2TestSupport.adapterOf(comments).getView(0, null, comments);
        assertEquals("nice cat", ((android.widget.TextView) comment.findViewById(R.id.comment_text)).getText().toString());
        RowTexts.assertApart(comment);
        // Deleting asks for confirmation. The dialog is read as the latest one shown, and its
        // positive button confirms.
        comment.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The comment counts as deleted only once the stored comments array is empty.
        assertTrue(Draw2TestSupport.waitFor(() -> item(uri).optJSONArray("comments").length() == 0, 15000));
    }
}
