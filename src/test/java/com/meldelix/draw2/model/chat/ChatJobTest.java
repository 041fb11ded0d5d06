package com.meldelix.draw2.model.chat;

import static com.meldelix.draw2.model.DataJobSupport.await;
import static com.meldelix.draw2.model.DataJobSupport.models;
import static com.meldelix.draw2.model.DataJobSupport.deviceLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.meldelix.draw2.SendChatListener;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.standin.StandInServer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat: SMChatModel over the DAPI Conversation of the signed-in device session. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static String text(String plain) {
        // Encodes the way stored message texts are read back, so an answer written by the test
        // decodes like one the app sent.
        return Base64.encodeToString(plain.getBytes(), Base64.DEFAULT);
    }

    @Test
    public void chatIsSentAndTheOpponentsAnswerIsRead() throws Exception {
        String me = deviceLogin("kim");
        // A numeric opponent id that changes with the clock: a nanoTime ending in 12345678 gives
        // 900000000 + 12345678 = 912345678.
        String opponent = String.valueOf(900000000L + System.nanoTime() % 100000000L);
        SMChatModel chat = models().getChatModel(me);

        AtomicBoolean sent = new AtomicBoolean();
        chat.sendChatToUser("hello", opponent, new SendChatListener() {
            @Override
            public void onSuccess() {
                sent.set(true);
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError("chat not sent: " + message);
            }
        });
        // The callback runs from the main looper, which await drives, so the flag is set while
        // waiting.
        await("the chat sent", sent::get);
        String conversationId = SomethingApplication.getSessionTracker().getChatService().generateConversationId(me, opponent);
        JSONObject conversation = (JSONObject) StandInServer.get("dapi/conversation/" + conversationId);
        JSONObject messages = conversation.getJSONObject("messages");
        // The first key is the only message at this point: the conversation holds just the chat
        // sent above.
        JSONObject mine = messages.getJSONObject(messages.keys().next());
        assertEquals("hello", new String(Base64.decode(mine.getString("text"), Base64.DEFAULT)));
        assertEquals(me, mine.getJSONObject("meta").getString("author"));

        // The answer is timed 5 ms after the sent chat, so it sorts last and lastChatItemWithUser
        // returns it.
        messages.put("m-answer", new JSONObject().put("id", "m-answer").put("text", text("hi back"))
                .put("creationTime", mine.getLong("creationTime") + 5).put("meta", new JSONObject().put("author", opponent)));
        // The whole conversation object is written back with the answer added to its messages.
        StandInServer.put("dapi/conversation/" + conversationId, conversation);
        chat.refreshChatWithUser(opponent, true);
        await("the answer", () -> chat.sortedChatsWithUser(opponent).size() == 2);
        assertEquals("hi back", chat.lastChatItemWithUser(opponent).getMessage());
        // The answer's author is the opponent, so it counts as unread for this user.
        assertTrue(chat.hasUnreadItemsFromUser(opponent));
    }
}
