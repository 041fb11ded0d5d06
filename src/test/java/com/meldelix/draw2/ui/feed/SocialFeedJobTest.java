/*
 * Checks the feed tab against drawings seeded in StandInServer, reading the feed through
 * captions(). The first test seeds 23 drawings by a followed user and expects a first page of 21.
 * It then expects a refresh to put a newer drawing first, and a scroll to the end to load the
 * rest. The second test seeds bob's comment and like on drawings by cy, who is not followed. It
 * expects each to show as a reference card with the second header visible.
 */
package com.meldelix.draw2.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.DetailsCardReferenceCell;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.FeedAdapter;
import com.meldelix.draw2.FeedDetailItemView;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The feed tab: the drawings of those the user follows (and their comments and likes on others' drawings), pull to
 * refresh, and the next page when scrolled down.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /**
     * Collects captions of the SMFeedItemVO rows in adapter order. Other rows are skipped, so the
     * counts below are counts of drawings only.
     */
    private static List<String> captions(FeedAdapter adapter) {
        List<String> captions = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SMFeedItemVO) {
                captions.add(((SMFeedItemVO) adapter.getItem(i)).getCaption());
            }
        }
        return captions;
    }

    @Test
    public void feedShowsFolloweesDrawingsRefreshesAndLoadsMore() throws Exception {
        String me = String.valueOf(41000000 + System.nanoTime() % 1000000);
        String bob = "bob" + me;
        Draw2TestSupport.seedUser(bob, "bob");
        StandInServer.put("follow/" + me, new JSONArray().put(bob));
        long now = System.currentTimeMillis();
        // Timestamps run one minute apart going back. "drawing 0" is the newest at one minute old
        // and "drawing 22" the oldest at 23 minutes.
        for (int i = 0; i < 23; i++) {
            Draw2TestSupport.seedDrawing(bob, "drawing " + i, now - 60000L * (i + 1));
        }
        MainActivity main = Draw2TestSupport.startMain(me, "ann");

        Draw2TestSupport.openTab(main, 1);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.social_feed_list_view);
        // The wait is for exactly 21 captions. Two of the 23 drawings are left for the next page,
        // and "drawing 22" is among them.
        assertTrue(Draw2TestSupport.waitFor(() -> Draw2TestSupport.adapterOf(list.getRefreshableView()) != null
                && captions((FeedAdapter) Draw2TestSupport.adapterOf(list.getRefreshableView())).size() == 21, 20000));
        final FeedAdapter feed = (FeedAdapter) Draw2TestSupport.adapterOf(list.getRefreshableView());
        assertEquals("drawing 0", captions(feed).get(0));
        // At least one FeedDetailItemView must be among the list's shown rows, not just in the
        // adapter.
        assertTrue(Draw2TestSupport.waitFor(() -> Draw2TestSupport.showsRow(list.getRefreshableView(), FeedDetailItemView.class), 5000));

        // A new drawing, then the pull that refreshes the list.
        Draw2TestSupport.seedDrawing(bob, "fresh drawing", now);
        // onRefresh is called directly with the list, in place of a pull gesture.
        feed.onRefresh(list);
        assertTrue(Draw2TestSupport.waitFor(() -> captions(feed).contains("fresh drawing"), 20000));
        // The fresh drawing is stamped now, newer than every other, so it must come first.
        assertEquals("fresh drawing", captions(feed).get(0));

        // Scrolled to the end: the next page comes.
        feed.onScroll(list.getRefreshableView(), feed.getCount() - 2, 2, feed.getCount());
        assertTrue(Draw2TestSupport.waitFor(() -> captions(feed).contains("drawing 22"), 20000));
        // 23 seeded drawings plus the fresh one gives 24, all now loaded.
        assertEquals(24, captions(feed).size());
    }

    @Test
    public void feedShowsAFolloweesCommentAndLikeOnAnotherPlayersDrawing() throws Exception {
        String me = String.valueOf(42000000 + System.nanoTime() % 1000000);
        String bob = "bob" + me;
        String cy = "cy" + me;
        Draw2TestSupport.seedUser(bob, "bob");
        Draw2TestSupport.seedUser(cy, "cy");
        StandInServer.put("follow/" + me, new JSONArray().put(bob));
        long now = System.currentTimeMillis();
        Draw2TestSupport.seedDrawing(bob, "bob's sun", now - 60000);
        // Bob's comment (type 3) on cy's cat and like (type 4) on cy's dog; cy is not followed.
        String[] drawings = {Draw2TestSupport.seedDrawing(cy, "cy's cat", now - 50000),
                Draw2TestSupport.seedDrawing(cy, "cy's dog", now - 40000)};
        // Type 3 uses drawings[0] (cy's cat) and type 4 uses drawings[1] (cy's dog).
        for (int type = 3; type <= 4; type++) {
            String drawing = drawings[type - 3];
            // Each drawing has its own data (a like of a commented drawing shows as a reshare).
            JSONObject drawingItem = ((JSONObject) StandInServer.get("feed/item/" + drawing.substring("feeditem:".length())))
                    .put("meta", new JSONObject().put("dataUrl", "https://share.draw2.example/files/" + type));
            StandInServer.put("feed/item/" + drawing.substring("feeditem:".length()), drawingItem);
            String id = "r" + type + me;
            // Builds bob's item pointing at cy's drawing, with the drawing embedded as
            // referenceItem. It is stamped now-30000+type, newer than both drawings, and its id
            // "r"+type+me is unique per type and run.
            StandInServer.put("feed/item/" + id, new JSONObject().put("id", id).put("uri", "feeditem:" + id)
                    .put("userId", bob).put("appId", 5002).put("feedName", "drawings").put("timestamp", now - 30000 + type)
                    .put("type", type).put("isPrivate", false).put("referenceUri", drawing).put("referenceUserId", cy)
                    .put("referenceItem", drawingItem).put("fromUserIds", new JSONArray().put(bob)));
        }
        MainActivity main = Draw2TestSupport.startMain(me, "ann");

        Draw2TestSupport.openTab(main, 1);
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.social_feed_list_view)).getRefreshableView();
        // bob's own drawing showing means the feed has loaded. The reference items are then
        // searched for in the same adapter.
        assertTrue(Draw2TestSupport.waitFor(() -> Draw2TestSupport.adapterOf(list) != null
                && captions((FeedAdapter) Draw2TestSupport.adapterOf(list)).contains("bob's sun"), 20000));
        FeedAdapter feed = (FeedAdapter) Draw2TestSupport.adapterOf(list);
        for (int type = 3; type <= 4; type++) {
            int position = -1;
            for (int i = 0; i < feed.getCount(); i++) {
                if (feed.getItem(i) instanceof SMFeedItemVO && ((SMFeedItemVO) feed.getItem(i)).getType() == type) {
                    // ListView positions count header views while adapter positions do not, so the
                    // header count is added. If several items match the type, the last one wins.
                    position = i + list.getHeaderViewsCount();
                }
            }
            assertTrue(position >= 0);
            // Scrolled to it: the card and the header of cy's drawing show.
            list.setSelection(position);
            final int shown = position;
            assertTrue(Draw2TestSupport.waitFor(() -> {
                // The child index is the list position minus the first visible position. The card
                // must be a DetailsCardReferenceCell that has height and a visible second header.
                View card = list.getChildAt(shown - list.getFirstVisiblePosition());
                return card instanceof DetailsCardReferenceCell && card.getHeight() > 0
                        && card.findViewById(R.id.feed_item_second_header).getVisibility() == View.VISIBLE;
            }, 5000));
        }
    }
}
