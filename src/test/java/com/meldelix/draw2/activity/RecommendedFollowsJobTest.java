/*
 * Seeds the two users the bundled setup recommends, starts the main screen for a fresh user, and
 * builds the recommended-follows screen from an intent whose context is the main activity. It
 * waits through ScreenJobSupport.shownUsers until the list's user rows appear, requires exactly
 * the two seeded ids, then taps the first user row. It checks that the next started activity is
 * the profile screen and that its extras mention the tapped user's id.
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
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.profile.ProfileActivity;
import com.meldelix.standin.StandInServer;

import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recommended follows: the users the setup recommends, each opening its profile. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedFollowsJobTest {

    @BeforeClass
    public static void server() {
        // Started once for the class, before any test, because the seeded users and the app's
        // fetches both go to this server.
        StandInServer.ensureStarted();
    }

    @Test
    public void recommendedFollowsListTheSetupsUsersAndOpenTheirProfile() throws Exception {
        // The bundled setup recommends users 20000001 and 20000002.
        DataJobSupport.seedUser("20000001", "recommended1");
        DataJobSupport.seedUser("20000002", "recommended2");
        MainActivity main = Draw2TestSupport.startMain(ScreenJobSupport.newUserId(), "newbie");

        RecommendedFollowsActivity recommended = Robolectric.buildActivity(RecommendedFollowsActivity.class,
                new Intent(main, RecommendedFollowsActivity.class)).setup().get();
        ListView list = (ListView) recommended.findViewById(R.id.follows_list_view);
        // shownUsers returns once at least two user rows show, so this set equality also fails if
        // any further user is listed.
        assertEquals(new HashSet<String>(java.util.Arrays.asList("20000001", "20000002")), ScreenJobSupport.shownUsers(list, 2));

        int row = 0;
        // The adapter can hold rows that are not users (shownUsers counts only SMUserVO rows), so
        // this skips to the first user row; the assertion above guarantees one exists.
        while (!(list.getAdapter().getItem(row) instanceof SMUserVO)) {
            row++;
        }
        String picked = ((SMUserVO) list.getAdapter().getItem(row)).getUserId();
        // The row index is passed as both position and id, with a null view.
        list.performItemClick(null, row, row);
        Intent profile = shadowOf(recommended).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extras are compared in their string form, so the id only has to appear somewhere in
        // them; the failure message prints the extras.
        assertTrue(String.valueOf(profile.getExtras()), String.valueOf(profile.getExtras()).contains(picked));
    }
}
