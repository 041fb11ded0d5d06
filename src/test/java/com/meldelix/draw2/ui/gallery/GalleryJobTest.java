/*
 * Checks the gallery tab's two layouts over the same four drawings by bob, whom the signed-in user
 * follows. The grid mode of FeedGalleryAdapter packs drawings three to a row, so four drawings
 * give 2 rows (3 + 1). List mode gives one card per drawing, so it gives 4. The header's list and
 * grid buttons switch the mode on that one adapter instance, so the counts are read again from the
 * adapter held since the first load.
 */
package com.meldelix.draw2.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.FeedDetailItemView;
import com.meldelix.draw2.FeedGalleryAdapter;
import com.meldelix.draw2.FeedRowLayout;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.standin.StandInServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gallery tab: the drawings of those the user follows, as a grid of rows of three, and as a list of cards. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void galleryShowsDrawingsAsGridThenAsList() throws Exception {
        // An id range of 47000000 to 47999999, kept apart from the other tests' ranges on the
        // shared server.
        String me = String.valueOf(47000000 + System.nanoTime() % 1000000);
        String bob = "bob" + me;
        Draw2TestSupport.seedUser(bob, "bob");
        // me follows bob, so bob's drawings are the ones the gallery shows.
        StandInServer.put("follow/" + me, new JSONArray().put(bob));
        for (int i = 0; i < 4; i++) {
            // Drawing i is dated i + 1 minutes ago, so drawing 0 is the newest. Example: i = 3
            // gives a time 240000 ms before now.
            Draw2TestSupport.seedDrawing(bob, "drawing " + i, System.currentTimeMillis() - 60000L * (i + 1));
        }
        MainActivity main = Draw2TestSupport.startMain(me, "ann");

        Draw2TestSupport.openTab(main, 2);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.gallery_gridview);
        assertTrue(Draw2TestSupport.waitFor(() -> {
            // The adapter is read through adapterOf once the list has one, and a null adapter
            // makes the poll retry.
            ListAdapter adapter = list.getRefreshableView().getAdapter() == null ? null : Draw2TestSupport.adapterOf(list.getRefreshableView());
            // Two rows means all four drawings have loaded in grid mode: 4 divided into rows of
            // three, rounded up.
            return adapter instanceof FeedGalleryAdapter && adapter.getCount() == 2;
        }, 20000));
        FeedGalleryAdapter gallery = (FeedGalleryAdapter) Draw2TestSupport.adapterOf(list.getRefreshableView());
        assertTrue(gallery.isGridMode());
        assertTrue(Draw2TestSupport.waitFor(() -> Draw2TestSupport.showsRow(list.getRefreshableView(), FeedRowLayout.class), 5000));
        View row = gallery.getView(0, null, list.getRefreshableView());
        assertTrue(row instanceof FeedRowLayout);
        // The first grid row holds three drawings, while the second row holds the leftover one.
        assertEquals(3, ((FeedRowLayout) row).getChildCount());

        Draw2TestSupport.fingerTap(main.findViewById(R.id.gallery_header_select_list_button));
        // The condition is never true, so this only pauses for 200 ms to let the mode switch
        // settle; the result is ignored.
        Draw2TestSupport.waitFor(() -> false, 200);
        // In list mode each drawing has its own card, so the count equals the number of drawings.
        assertEquals(4, gallery.getCount());
        View card = gallery.getView(0, null, list.getRefreshableView());
        assertTrue(card instanceof FeedDetailItemView);
        assertTrue(Draw2TestSupport.waitFor(() -> Draw2TestSupport.showsRow(list.getRefreshableView(), FeedDetailItemView.class), 5000));

        Draw2TestSupport.fingerTap(main.findViewById(R.id.gallery_header_select_grid_button));
        Draw2TestSupport.waitFor(() -> false, 200);
        // Back in grid mode the same adapter counts rows again.
        assertEquals(2, gallery.getCount());
    }
}
