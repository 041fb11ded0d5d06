/*
 * Starts a chat with a user found through the search screen opened from the conversation list. The
 * test first stores the friend's user record, account, username index and player entry on
 * StandInServer so that the lookup by name can resolve. It then signs in, clicks the new-chat menu
 * item and types the username. Next it taps the search row to run the lookup and taps the found
 * user. Finally it checks that IndividualChatActivity opens for the friend and that the stored
 * conversation lists both users. searchRow returns the first adapter row of a given SearchResult
 * type.
 */
package com.meldelix.draw2.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.SearchResult;
import com.meldelix.draw2.activity.ConversationActivity;
import com.meldelix.draw2.activity.IndividualChatActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new chat: the player found by user search from the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class NewChatJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static String newUserId() {
        return String.valueOf(800000000L + System.nanoTime() % 100000000L);
    }

    private static int searchRow(ListAdapter adapter, int type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SearchResult && ((SearchResult) adapter.getItem(i)).type == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void newChatFindsAPlayerByUsername() throws Exception {
        String me = newUserId();
        String friend = newUserId();
        // The username contains the friend's id, so each run searches for a name that no earlier
        // run stored.
        String username = "sketcher" + friend;
        DataJobSupport.seedUser(friend, username);
        StandInServer.put("dapi/account/" + friend, new JSONObject().put("zid", friend).put("username", username)
                .put("email", username + "@example.com").put("password", "secret2").put("network", "104").put("verified", true));
        // Maps the username to the friend's id on the server.
        StandInServer.put("dapi/index/username/" + username, friend);
        StandInServer.put("dapi/player/" + SomethingApplication.getAppId() + "/" + friend, friend);
        MainActivity main = Draw2TestSupport.startMain(me, "starter");

        ConversationActivity conversations = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(main, ConversationActivity.class)).setup().get();
        shadowOf(conversations).clickMenuItem(R.id.menu_item_new_chat);
        Intent searchIntent = shadowOf(conversations).getNextStartedActivity();
        assertEquals(ChatUserSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        ChatUserSearchActivity search = Robolectric.buildActivity(ChatUserSearchActivity.class, searchIntent).setup().get();

        ((EditText) search.findViewById(R.id.action_bar_search)).setText(username);
        ChatUserSearchFragment fragment = (ChatUserSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.user_search_fragment);
        ListView results = (ListView) fragment.getView().findViewById(R.id.user_list_view);
        // Typing first shows a search row; only tapping that row runs the lookup, after which a
        // user row appears.
        DataJobSupport.await("the search row", () -> searchRow(results.getAdapter(), SearchResult.searchType) >= 0);
        int lookup = searchRow(results.getAdapter(), SearchResult.searchType);
        results.performItemClick(null, lookup, lookup);
        DataJobSupport.await("the found player", () -> searchRow(results.getAdapter(), SearchResult.userType) >= 0);
        int found = searchRow(results.getAdapter(), SearchResult.userType);
        assertEquals(friend, ((SearchResult) results.getAdapter().getItem(found)).user.getUserId());
        results.performItemClick(null, found, found);

        Intent chatIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(IndividualChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        // The chat screen receives the friend's id through the opponent extra.
        assertEquals(friend, chatIntent.getStringExtra(IndividualChatActivity.opponentZidExtra));
        String conversationId = SomethingApplication.getSessionTracker().getChatService().generateConversationId(me, friend);
        // Joining happens in the background, so the test waits until the stored conversation lists
        // the friend in its subs, then checks that the signed-in user is there too.
        DataJobSupport.await("the joined conversation", () -> {
            JSONObject conversation = (JSONObject) StandInServer.get("dapi/conversation/" + conversationId);
            return conversation != null && conversation.optJSONArray("subs").toString().contains(friend);
        });
        assertTrue(((JSONObject) StandInServer.get("dapi/conversation/" + conversationId)).optJSONArray("subs").toString().contains(me));
    }
}
