/*
 * Checks that following a user from their profile reaches the server, and that the profile's
 * Followers and Following lists show the right people. Follow lists are seeded into StandInServer
 * under "follow/<id>" and read back through following(), which every wait polls. The test signs in
 * as me, opens bob's profile and follows him through the header's auxiliary button. It then opens
 * both lists from the header counts, toggles cy from a row of the following list, and unfollows
 * bob again. assertListShows builds each row through the adapter, while rowOnScreen looks only at
 * rows the ListView has laid out, so its row can be tapped.
 */
package com.meldelix.draw2.ui.follows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.profile.ProfileActivity;
import com.meldelix.standin.StandInServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Following and unfollowing a user from the profile, and the profile's followers and following lists. */
@RunWith(RobolectricTestRunner.class)
public class FollowsJobTest {

    @BeforeClass
    public static void server() {
        // Starts StandInServer once for the class, before any test seeds or reads data through it.
        StandInServer.ensureStarted();
    }

    static JSONArray following(String userId) {
        // Reads the ids stored for this user's follows.
        Object ids = StandInServer.get("follow/" + userId);
        // No entry yet gives an empty array, so toString() is "[]" and a contains check on it
        // fails without a null check. Example: before the first follow, following(me) is "[]" and
        // contains no id.
        return ids == null ? new JSONArray() : (JSONArray) ids;
    }

    /** The user names a follows list shows, once it shows the given one. */
    static void assertListShows(Activity list, String username) {
        ListView view = (ListView) list.findViewById(R.id.follows_list_view);
        // Passes 15000 as the wait limit and retries the check until a row with the name turns up.
        assertTrue(Draw2TestSupport.waitFor(() -> {
            // The adapter stays null until the list loads, and the loop's adapter != null test
            // then returns false so the poll tries again.
            ListAdapter adapter = view.getAdapter() == null ? null : Draw2TestSupport.adapterOf(view);
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Builds each row fresh with no recycled view, so rows scrolled off screen are
                // checked too.
                View row = adapter.getView(i, null, view);
                if (username.equals(((TextView) row.findViewById(R.id.follow_user_username)).getText().toString())) {
                    return true;
                }
            }
            return false;
        }, 15000));
    }

    /** The row of the list on screen that shows this user name, once it shows. */
    static View rowOnScreen(Activity list, String username) {
        ListView view = (ListView) list.findViewById(R.id.follows_list_view);
        // A one-element array lets the lambda hand the found row out, because a local captured by
        // a lambda must be effectively final.
        View[] row = new View[1];
        assertTrue(Draw2TestSupport.waitFor(() -> {
            // Only children the ListView has laid out are searched, so the returned row is a view
            // on screen that a finger tap can reach.
            for (int i = 0; i < view.getChildCount(); i++) {
                TextView name = (TextView) view.getChildAt(i).findViewById(R.id.follow_user_username);
                // A child without the username view yields null and is skipped.
                if (name != null && username.equals(name.getText().toString())) {
                    row[0] = view.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 15000));
        return row[0];
    }

    @Test
    public void followThenUnfollowAndTheFollowersAndFollowingLists() throws Exception {
        // Keeps ids distinct between runs on the shared server, in the range 46000000 to 46999999.
        // Example: a nanoTime ending in 123456 gives 46123456. The other tests use their own
        // bases, so their ranges do not overlap.
        String me = String.valueOf(46000000 + System.nanoTime() % 1000000);
        String bob = "bob" + me;
        String cy = "cy" + me;
        Draw2TestSupport.seedUser(bob, "bob" + me);
        Draw2TestSupport.seedUser(cy, "cy" + me);
        String dee = "dee" + me;
        Draw2TestSupport.seedUser(dee, "dee" + me);
        // bob follows cy, so bob's Following list must show cy.
        StandInServer.put("follow/" + bob, new JSONArray().put(cy));
        // dee follows bob, so bob's Followers list has at least one entry before ann's follow is
        // added.
        StandInServer.put("follow/" + dee, new JSONArray().put(bob));
        // Signs in as me, with the display name "ann" + me that the followers list must show.
        MainActivity main = Draw2TestSupport.startMain(me, "ann" + me);

        ProfileActivity.openProfile(main, bob);
        // Robolectric only records the started intent, so the profile screen is built from it by
        // hand.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, Draw2TestSupport.nextStartedActivity(15000)).setup().get();
        // The auxiliary button follows bob, and the wait confirms the server's list for me now
        // holds bob.
        Draw2TestSupport.click(profile, R.id.gallery_header_auxiliary_button);
        assertTrue(Draw2TestSupport.waitFor(() -> following(me).toString().contains(bob), 15000));

        // The header's Followers and Following counts, tapped with a finger, open their lists.
        assertTrue(Draw2TestSupport.waitFor(() -> profile.findViewById(R.id.profile_followers).isEnabled()
                && profile.findViewById(R.id.profile_following).isEnabled(), 15000));
        // A finger tap goes through touch handling rather than performClick, so the counts must be
        // enabled first, as the wait above ensures.
        Draw2TestSupport.fingerTap(profile.findViewById(R.id.profile_followers));
        Intent followers = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(FollowersActivity.class.getName(), followers.getComponent().getClassName());
        // ann shows among bob's followers only because of the follow tapped above.
        assertListShows(Robolectric.buildActivity(FollowersActivity.class, followers).setup().get(), "ann" + me);

        Draw2TestSupport.fingerTap(profile.findViewById(R.id.profile_following));
        Intent followees = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(FolloweesActivity.class.getName(), followees.getComponent().getClassName());
        Activity followeesList = Robolectric.buildActivity(FolloweesActivity.class, followees).setup().get();
        // cy comes from the follow list seeded for bob.
        assertListShows(followeesList, "cy" + me);

        // The follow button of cy's row, tapped with a finger, follows cy, and tapped again unfollows.
        View cyRow = rowOnScreen(followeesList, "cy" + me);
        View follow = cyRow.findViewById(R.id.follow_user_button);
        // Requires a height of at least 24 dp, converted to pixels by the screen density. Example:
        // at density 2.0 the button must be at least 48 px tall.
        assertTrue("a finger-sized follow button: " + follow.getWidth() + "x" + follow.getHeight(),
                follow.getHeight() >= 24 * follow.getResources().getDisplayMetrics().density);
        Draw2TestSupport.fingerTap(follow);
        assertTrue(Draw2TestSupport.waitFor(() -> following(me).toString().contains(cy), 15000));
        // A second tap on the same row's button toggles back, so cy must leave me's list.
        Draw2TestSupport.fingerTap(cyRow.findViewById(R.id.follow_user_button));
        assertTrue(Draw2TestSupport.waitFor(() -> !following(me).toString().contains(cy), 15000));

        // Clicking the profile's button again unfollows bob, leaving me's server list without him.
        profile.findViewById(R.id.gallery_header_auxiliary_button).performClick();
        assertTrue(Draw2TestSupport.waitFor(() -> !following(me).toString().contains(bob), 15000));
    }
}
