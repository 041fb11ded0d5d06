/*
 * Exercises SearchActivity, reached from the gallery tab's search button. Typed text fills the
 * pages of a pager with SearchResult rows, and tapping a row either reports no match, runs a
 * username lookup, or opens ProfileActivity for a user or a hashtag. resultsOfType finds the page
 * whose first row has the wanted type, polling because results arrive asynchronously. tap clicks a
 * row through the list's own item click. The three searches run in order on one activity, each
 * replacing the search field's text.
 */
package com.meldelix.draw2.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.SearchResult;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.profile.ProfileActivity;
import com.meldelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gallery's search: an unknown username fails, a user found by username, and a hashtag from the word list; each opens its profile. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @BeforeClass
    public static void server() {
        // Started once per class, before the account records are seeded.
        StandInServer.ensureStarted();
    }

    /** The search page whose first result is of the given type. */
    static ListView resultsOfType(SearchActivity search, int type) {
        // Every page of the pager is scanned on each poll, rather than assuming a fixed index for
        // a result type.
        ViewGroup pager = (ViewGroup) search.findViewById(R.id.search_pager);
        // A one-element array lets the lambda hand the matching list back, since lambdas can only
        // capture effectively final locals.
        final ListView[] found = new ListView[1];
        assertTrue(Draw2TestSupport.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.user_list_view);
                ListAdapter adapter = Draw2TestSupport.adapterOf(list);
                // Empty pages are skipped, and a page is matched on the type of its first row
                // only.
                if (adapter.getCount() > 0 && ((SearchResult) adapter.getItem(0)).type == type) {
                    found[0] = list;
                    return true;
                }
            }
            return false;
        }, 15000));
        return found[0];
    }

    static void tap(ListView list, int position) {
        // The row view is built and the click goes through the list, so its item click listener
        // gets this position, with the position also passed as the id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    @Test
    public void searchFindsAUserByUsernameAndAHashtag() throws Exception {
        String me = String.valueOf(45000000 + System.nanoTime() % 1000000);
        // bob's id is me plus one, so both ids are unique to the run.
        String bob = String.valueOf(Long.parseLong(me) + 1);
        String username = "bobby" + me;
        Draw2TestSupport.seedUser(bob, username);
        // The account, the username index and the player record let a lookup of the username
        // resolve to bob's id and to his account.
        StandInServer.put("dapi/account/" + bob, new JSONObject().put("zid", bob).put("username", username).put("network", "104"));
        StandInServer.put("dapi/index/username/" + username, bob);
        StandInServer.put("dapi/player/5002/" + bob, bob);
        MainActivity main = Draw2TestSupport.startMain(me, "ann");

        Draw2TestSupport.openTab(main, 2);
        Draw2TestSupport.click(main, R.id.gallery_header_search_button);
        Intent intent = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        Draw2TestSupport.type(search, R.id.action_bar_search, "nobody" + me);
        // A name nobody has. Tapping its lookup row must end in a toast that names it.
        tap(resultsOfType(search, SearchResult.searchType), 0);
        String failed = "No results for nobody" + me;
        // The toast is polled until its text view reads exactly "No results for nobody" followed
        // by the run's id.
        assertTrue("no answer for an unknown name", Draw2TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null
                && failed.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sm_toast_text)).getText().toString()), 15000));

        Draw2TestSupport.type(search, R.id.action_bar_search, username);
        ListView lookup = resultsOfType(search, SearchResult.searchType);
        // Waits until the lookup row holds this username, so a row left from the previous search
        // is never the one tapped.
        assertTrue(Draw2TestSupport.waitFor(() -> username.equals(((SearchResult) lookup.getAdapter().getItem(0)).text), 10000));
        tap(lookup, 0);
        // Tapping the lookup swaps in user rows, and the first must be bob.
        ListView users = resultsOfType(search, SearchResult.userType);
        assertEquals(username, ((SearchResult) users.getAdapter().getItem(0)).user.getUsername());
        tap(users, 0);
        Intent profile = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries bob's id as its identifier.
        assertEquals(bob, profile.getStringExtra(ProfileActivity.EXTRA_IDENTIFIER));

        // A prefix: the hashtag page lists matching words, and the loop finds "cat" wherever it
        // sits. It keeps the last match, and -1 means none.
        Draw2TestSupport.type(search, R.id.action_bar_search, "ca");
        ListView words = resultsOfType(search, SearchResult.hashtagType);
        int cat = -1;
        for (int i = 0; i < words.getAdapter().getCount(); i++) {
            if ("cat".equals(((SearchResult) words.getAdapter().getItem(i)).text)) {
                cat = i;
            }
        }
        assertTrue(cat >= 0);
        tap(words, cat);
        Intent tag = Draw2TestSupport.nextStartedActivity(5000);
        assertNotNull(tag);
        // A hashtag opens the profile with "#" in front, so "cat" becomes "#cat".
        assertEquals("#cat", tag.getStringExtra(ProfileActivity.EXTRA_IDENTIFIER));
    }
}
