/*
 * Builds a drawing by the signed-in user that two seeded users liked, opens its likes list through
 * FeedItemActionHandler and checks that LikesListActivity shows exactly those two users and a
 * title reading 2 likes.
 */
package com.meldelix.draw2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.FeedItemActionHandler;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.profile.ProfileActivity;
import com.meldelix.standin.StandInServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The likes list of a drawing, opened from its card. */
@RunWith(RobolectricTestRunner.class)
public class LikesListJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void likesListShowsWhoLikedTheDrawing() throws Exception {
        String me = ScreenJobSupport.newUserId();
        String ann = ScreenJobSupport.newUserId();
        String bob = ScreenJobSupport.newUserId();
        DataJobSupport.seedUser(ann, "ann");
        DataJobSupport.seedUser(bob, "bob");
        MainActivity main = Draw2TestSupport.startMain(me, "artist");
        // ann and bob follow the word, and they are the users the list must show.
        SMFeedItemVO drawing = ScreenJobSupport.drawing(me, "cat", ann, bob);

        // The handler is called directly with a null view; it starts the likes screen from main,
        // whose intent the shadow then returns.
        new FeedItemActionHandler(main, drawing).onLikesListClicked(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        LikesListActivity likes = Robolectric.buildActivity(LikesListActivity.class, intent).setup().get();
        // Compared as sets, so the order of rows doesn't matter.
        Set<String> shown = ScreenJobSupport.shownUsers((ListView) likes.findViewById(R.id.follows_list_view), 2);
        assertEquals(new HashSet<String>(java.util.Arrays.asList(ann, bob)), shown);
        // The count is read from the action bar's custom view, not from the list.
        assertEquals("2 likes", ((android.widget.TextView) likes.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title_text)).getText().toString());
    }
}
