package com.meldelix.draw2.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.ConversationCellView;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.RowTexts;
import com.meldelix.draw2.activity.ConversationActivity;
import com.meldelix.draw2.activity.IndividualChatActivity;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.draw2.model.chat.SMChatItemVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.standin.StandInServer;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The conversation list and the chat with one player. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static String newUserId() {
        return String.valueOf(800000000L + System.nanoTime() % 100000000L);
    }

    /** The texts of the messages the server keeps in the conversation of the two users. */
    private static String messagesBetween(String a, String b) {
        String id = SomethingApplication.getSessionTracker().getChatService().generateConversationId(a, b);
        JSONObject conversation = (JSONObject) StandInServer.get("dapi/conversation/" + id);
        StringBuilder texts = new StringBuilder();
        JSONObject messages = conversation == null ? new JSONObject() : conversation.optJSONObject("messages");
        for (Iterator<String> it = messages.keys(); it.hasNext(); ) {
            texts.append(new String(Base64.decode(messages.optJSONObject(it.next()).optString("text"), Base64.DEFAULT))).append('|');
        }
        return texts.toString();
    }

    private static int rowOf(ListAdapter adapter, String userId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SMUserVO && userId.equals(((SMUserVO) item).getUserId())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void conversationListOpensTheChatWithOnePlayer() throws Exception {
        String me = newUserId();
        String pal = newUserId();
        DataJobSupport.seedUser(pal, "pal");
        String conversationId = SomethingApplication.getSessionTracker().getChatService().generateConversationId(me, pal);
        StandInServer.put("dapi/conversation/" + conversationId, new JSONObject().put("id", conversationId)
                .put("subs", new JSONArray().put(me).put(pal)).put("likes", new JSONArray())
                .put("messages", new JSONObject().put("m-pal", new JSONObject().put("id", "m-pal")
                        .put("text", Base64.encodeToString("want to play?".getBytes(), Base64.NO_WRAP))
                        .put("creationTime", System.currentTimeMillis() / 1000).put("meta", new JSONObject().put("author", pal)))));
        MainActivity main = Draw2TestSupport.startMain(me, "chatty");

        Draw2TestSupport.fingerTap(main.findViewById(R.id.action_bar_chat_button));
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), listIntent.getComponent().getClassName());
        ConversationActivity conversations = Robolectric.buildActivity(ConversationActivity.class, listIntent).setup().get();
        ListView list = ((PullToRefreshListView) conversations.findViewById(R.id.conversation_list_view)).getRefreshableView();
        DataJobSupport.await("the conversation with pal", () -> rowOf(list.getAdapter(), pal) >= 0);

        int row = rowOf(list.getAdapter(), pal);
        RowTexts.assertApart(list.getAdapter().getView(row, null, list));
        list.performItemClick(null, row, row);
        Intent chatIntent = shadowOf(conversations).getNextStartedActivity();
        assertEquals(IndividualChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        IndividualChatActivity chat = Robolectric.buildActivity(IndividualChatActivity.class, chatIntent).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.conversation_list_view);
        assertEquals("want to play?", ((SMChatItemVO) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1)).getMessage());

        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("sure, draw first");
        chat.findViewById(R.id.chat_send_button).performClick();
        DataJobSupport.await("the answer on the server", () -> messagesBetween(me, pal).contains("sure, draw first|"));
    }

    @Test
    public void aRecycledConversationRowShowsOnlyItsOwnPlayersAvatar() throws Exception {
        String me = newUserId();
        String[] pals = {newUserId(), newUserId()};
        for (String pal : pals) {
            DataJobSupport.seedUser(pal, "pal");
            StandInServer.put("users/" + pal, ((JSONObject) StandInServer.get("users/" + pal))
                    .put("profileUrl", "https://share.draw2.example/files/none-" + pal));
            String conversationId = SomethingApplication.getSessionTracker().getChatService().generateConversationId(me, pal);
            StandInServer.put("dapi/conversation/" + conversationId, new JSONObject().put("id", conversationId)
                    .put("subs", new JSONArray().put(me).put(pal)).put("likes", new JSONArray())
                    .put("messages", new JSONObject().put("m-" + pal, new JSONObject().put("id", "m-" + pal)
                            .put("text", Base64.encodeToString("hi".getBytes(), Base64.NO_WRAP))
                            .put("creationTime", System.currentTimeMillis() / 1000).put("meta", new JSONObject().put("author", pal)))));
        }
        MainActivity main = Draw2TestSupport.startMain(me, "chatty");
        Draw2TestSupport.fingerTap(main.findViewById(R.id.action_bar_chat_button));
        ConversationActivity conversations = Robolectric.buildActivity(ConversationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) conversations.findViewById(R.id.conversation_list_view)).getRefreshableView();
        DataJobSupport.await("both conversations", () -> rowOf(list.getAdapter(), pals[0]) >= 0 && rowOf(list.getAdapter(), pals[1]) >= 0);

        // The first pal's avatar arrives only after the row was recycled for the second pal.
        ConversationCellView row = (ConversationCellView) list.getAdapter().getView(rowOf(list.getAdapter(), pals[0]), null, list);
        Bitmap firstAvatar = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        row.onBitmapLoaded(firstAvatar, "https://share.draw2.example/files/none-" + pals[0]);
        list.getAdapter().getView(rowOf(list.getAdapter(), pals[1]), row, list);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView avatar = (ImageView) row.findViewById(R.id.chat_profile_image);
        assertNotSame(firstAvatar, ((BitmapDrawable) avatar.getDrawable()).getBitmap());

        Bitmap secondAvatar = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        row.onBitmapLoaded(secondAvatar, "https://share.draw2.example/files/none-" + pals[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(secondAvatar, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
    }
}
