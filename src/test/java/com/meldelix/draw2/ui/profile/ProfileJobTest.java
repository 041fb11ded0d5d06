package com.meldelix.draw2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.FeedDetailItemView;
import com.meldelix.draw2.FeedGalleryAdapter;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.standin.StandInServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another user's profile: its drawings, the drawings it liked, and a tag's gallery; the user's own profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** Opens the profile as the app's screens do, and returns it once its gallery shows. */
    static ProfileActivity openProfile(MainActivity main, String identifier) {
        ProfileActivity.openProfile(main, identifier);
        Intent intent = Draw2TestSupport.nextStartedActivity(15000);
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** The captions the profile's gallery shows (in its list mode), once it shows the expected ones (and only them). */
    static Set<String> captions(ProfileActivity profile, boolean only, String... expectedCaptions) {
        final List<String> expected = Arrays.asList(expectedCaptions);
        PullToRefreshListView list = (PullToRefreshListView) profile.findViewById(R.id.gallery_gridview);
        Set<String> captions = new HashSet<String>();
        assertTrue(Draw2TestSupport.waitFor(() -> {
            ListAdapter adapter = Draw2TestSupport.adapterOf(list.getRefreshableView());
            if (!(adapter instanceof FeedGalleryAdapter)) {
                return false;
            }
            ((FeedGalleryAdapter) adapter).setGridMode(false);
            captions.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                SMFeedItemVO item = (SMFeedItemVO) adapter.getItem(i);
                captions.add(item.getType() == 4 ? "liked " + item.getReferenceUri() : item.getCaption());
            }
            return only ? captions.equals(new HashSet<String>(expected)) : captions.containsAll(expected);
        }, 20000));
        return captions;
    }

    @Test
    public void profileShowsDrawingsThenLikesAndATagShowsItsGallery() throws Exception {
        String me = String.valueOf(44000000 + System.nanoTime() % 1000000);
        String bob = "bob" + me;
        String cy = "cy" + me;
        Draw2TestSupport.seedUser(bob, "bob");
        Draw2TestSupport.seedUser(cy, "cy");
        Draw2TestSupport.seedDrawing(bob, "bob's sun", System.currentTimeMillis() - 120000);
        Draw2TestSupport.seedDrawing(bob, "bob's moon", System.currentTimeMillis() - 60000);
        String cat = Draw2TestSupport.seedDrawing(cy, "cy's cat", System.currentTimeMillis() - 30000);
        JSONObject catItem = (JSONObject) StandInServer.get("feed/item/" + cat.substring("feeditem:".length()));
        StandInServer.put("feed/item/" + cat.substring("feeditem:".length()), catItem.put("tags", new JSONArray().put("#cat")));
        // Bob's like of cy's drawing, as the feed service lists it among bob's items.
        String likeId = "like" + me;
        StandInServer.put("feed/item/" + likeId, new JSONObject().put("id", likeId).put("uri", "feeditem:" + likeId)
                .put("userId", bob).put("appId", 5002).put("feedName", "drawings").put("timestamp", System.currentTimeMillis())
                .put("type", 4).put("isPrivate", false).put("referenceUri", cat).put("referenceUserId", cy)
                .put("referenceItem", catItem).put("fromUserIds", new JSONArray().put(bob)));
        MainActivity main = Draw2TestSupport.startMain(me, "ann");

        ProfileActivity profile = openProfile(main, bob);
        assertTrue(Draw2TestSupport.waitFor(() -> profile.findViewById(R.id.profile_drawings).isEnabled()
                && profile.findViewById(R.id.profile_liked).isEnabled(), 15000));
        profile.findViewById(R.id.profile_drawings).performClick();
        Set<String> drawings = captions(profile, false, "bob's sun", "bob's moon");
        // The drawings show under the profile's header.
        PullToRefreshListView list = (PullToRefreshListView) profile.findViewById(R.id.gallery_gridview);
        assertTrue(Draw2TestSupport.waitFor(() -> Draw2TestSupport.showsRow(list.getRefreshableView(), FeedDetailItemView.class), 5000));
        assertTrue(profile.findViewById(R.id.gallery_widget_header).getBottom() <= list.getTop());
        assertEquals(String.valueOf(drawings.size()), ((TextView) profile.findViewById(R.id.drawings_profile_header_count)).getText().toString());

        profile.findViewById(R.id.profile_liked).performClick();
        assertEquals(Collections.singleton("liked " + cat), captions(profile, true, "liked " + cat));
        assertEquals("1", ((TextView) profile.findViewById(R.id.liked_profile_header_count)).getText().toString());

        ProfileActivity tag = openProfile(main, "#cat");
        assertEquals(Collections.singleton("cy's cat"), captions(tag, true, "cy's cat"));
        assertEquals("#cat", ((TextView) tag.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title_text)).getText().toString());
    }

    @Test
    public void aProfileWithoutDrawingsSaysSoWhenItsFirstLoadEnds() throws Exception {
        String me = String.valueOf(46000000 + System.nanoTime() % 1000000);
        String dee = "dee" + me;
        Draw2TestSupport.seedUser(dee, "dee");
        MainActivity main = Draw2TestSupport.startMain(me, "ann");

        ProfileActivity.openProfile(main, dee);
        Intent intent = Draw2TestSupport.nextStartedActivity(15000);
        // Resumed but not drawn yet: no layout follows, so the footer shows what the first load left.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).create().start().resume().get();
        ListView list = ((PullToRefreshListView) profile.findViewById(R.id.gallery_gridview)).getRefreshableView();
        View[] footer = new View[1];
        assertTrue("the first load did not end", Draw2TestSupport.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View view = list.getAdapter().getView(i, null, list);
                if (view.findViewById(R.id.cell_loading_text) != null) {
                    footer[0] = view;
                }
            }
            return footer[0] != null && footer[0].findViewById(R.id.feed_cell_loading_spinner).getVisibility() == View.GONE;
        }, 20000));
        assertEquals("No content default", ((TextView) footer[0].findViewById(R.id.cell_loading_text)).getText().toString());
    }

    @Test
    public void ownProfileShowsItsDrawingsUnderTheTutorialOverlay() throws Exception {
        String me = String.valueOf(45000000 + System.nanoTime() % 1000000);
        Draw2TestSupport.seedUser(me, "ann");
        Draw2TestSupport.seedDrawing(me, "ann's tree", System.currentTimeMillis() - 60000);
        MainActivity main = Draw2TestSupport.startMain(me, "ann");

        // A first visit: the drawings tutorial's dimmed overlay lies over the profile, and its list keeps its height under it.
        ProfileActivity profile = openProfile(main, me);
        captions(profile, false, "ann's tree");
        PullToRefreshListView list = (PullToRefreshListView) profile.findViewById(R.id.gallery_gridview);
        assertTrue("no list under the overlay", Draw2TestSupport.waitFor(() -> profile.findViewById(R.id.alpha_black_bg) != null
                && profile.findViewById(R.id.alpha_black_bg).isShown()
                && Draw2TestSupport.showsRow(list.getRefreshableView(), FeedDetailItemView.class), 5000));
    }
}
