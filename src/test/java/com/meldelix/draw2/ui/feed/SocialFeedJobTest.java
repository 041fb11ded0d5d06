package com.meldelix.draw2.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed tab: the drawings of those the user follows, pull to refresh, and the next page when scrolled down. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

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
        for (int i = 0; i < 23; i++) {
            Draw2TestSupport.seedDrawing(bob, "drawing " + i, now - 60000L * (i + 1));
        }
        MainActivity main = Draw2TestSupport.startMain(me, "ann");

        Draw2TestSupport.openTab(main, 1);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.social_feed_list_view);
        assertTrue(Draw2TestSupport.waitFor(() -> Draw2TestSupport.adapterOf(list.getRefreshableView()) != null
                && captions((FeedAdapter) Draw2TestSupport.adapterOf(list.getRefreshableView())).size() == 21, 20000));
        final FeedAdapter feed = (FeedAdapter) Draw2TestSupport.adapterOf(list.getRefreshableView());
        assertEquals("drawing 0", captions(feed).get(0));
        assertTrue(Draw2TestSupport.waitFor(() -> Draw2TestSupport.showsRow(list.getRefreshableView(), FeedDetailItemView.class), 5000));

        // A new drawing, then the pull that refreshes the list.
        Draw2TestSupport.seedDrawing(bob, "fresh drawing", now);
        feed.onRefresh(list);
        assertTrue(Draw2TestSupport.waitFor(() -> captions(feed).contains("fresh drawing"), 20000));
        assertEquals("fresh drawing", captions(feed).get(0));

        // Scrolled to the end: the next page comes.
        feed.onScroll(list.getRefreshableView(), feed.getCount() - 2, 2, feed.getCount());
        assertTrue(Draw2TestSupport.waitFor(() -> captions(feed).contains("drawing 22"), 20000));
        assertEquals(24, captions(feed).size());
    }
}
