/*
 * Keeps the current user's chat messages with each other user in a locally persisted store, and
 * merges in messages fetched from or sent through the chat service. Four maps derived from the
 * stored items track whether a conversation exists, the last message id fetched, the latest
 * non-milestone message, and whether anything is unread. Each add path updates these maps along
 * with the store. The constructor rebuilds the maps from local storage, then asks the chat manager
 * for all chat partners and refreshes each one from the server. Fetched responses pass through
 * addChatItemsFromResponse, which decodes, deduplicates, stores and saves the messages, then posts
 * update and unread events.
 */
package com.meldelix.draw2.model.chat;

import com.meldelix.core.util.SocialUtil.SocialResponseListener;
import com.meldelix.draw2.SendChatListener;
import com.meldelix.draw2.ChatUpdateEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.UserPropertyEvent;
import com.meldelix.draw2.UserIdsListener;
import com.meldelix.draw2.SocialPushNotificationManager;
import com.meldelix.draw2.model.SMHasUserId;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.SMChatManager;
import com.meldelix.draw2.net.SMChatService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SMChatModel extends SMHasUserId<SMChatItemVO> {
    private final String LOG_TAG = SMChatModel.class.getSimpleName();

    /**
     * Keyed by other user. True after a successful join or fetch, false after a failed join.
     * Absent means unknown, and sendChatToUser joins again in both the false and the absent case.
     */
    Map<String, Boolean> conversationExistsWithUser = new HashMap<String, Boolean>();

    /**
     * Keyed by other user: the id of the newest message seen. It is passed to the service's get
     * call so a refresh can start after that message.
     */
    Map<String, String> lastMessageIdFromServerFromUser = new HashMap<String, String>();

    /**
     * Keyed by conversation id, not user id. Milestones never enter this map, and an entry is
     * replaced only by an item with a strictly later creation time.
     */
    Map<String, SMChatItemVO> lastChatItemInConversation = new HashMap<String, SMChatItemVO>();

    /**
     * Keyed by user. Set true when an unread item arrives, and reset to false only by
     * markAllReadFromUser.
     */
    Map<String, Boolean> hasUnreadFromUser = new HashMap<String, Boolean>();

    public SMChatModel(String userId) {
        super(userId, "chatmodel_");
        this.itemType = SMChatItemVO.class;

        // Local items must be loaded before the maps below can be rebuilt from them.
        this.readLocal();

        // The list is in ascending creation order, so the last id written per user below is that
        // user's newest message.
        List<SMChatItemVO> chatItems = this.sortedList();

        if (!chatItems.isEmpty()) {
            for (SMChatItemVO chatItem : chatItems) {

                // Only messages written by other users feed the per-user maps; the current user's
                // own messages would otherwise be stored under their own id.
                if (!chatItem.getUserId().equalsIgnoreCase(AppCredentials
                    .mGetUserId())) {
                    this.lastMessageIdFromServerFromUser.put(
                            chatItem.getUserId(), chatItem.getCommentId());

                    this.conversationExistsWithUser.put(chatItem.getUserId(),
                        true);

                    if (chatItem.isUnread()) {
                        this.hasUnreadFromUser.put(chatItem.getUserId(), true);
                    }
                }

                SMChatItemVO latestItem = this.lastChatItemInConversation
                    .get(chatItem.getConversationId());

                // For example, with items at times 100 and 200 in one conversation where 200 is a
                // milestone, the entry ends on the item at 100.
                if ((!chatItem.isMilestone())
                    && ((latestItem == null) || (chatItem.getCreationTime() > latestItem
                        .getCreationTime()))) {
                    this.lastChatItemInConversation.put(
                        chatItem.getConversationId(), chatItem);
                }
            }
        }

        // Each partner is refreshed in turn, and only the last call gets batchEnds true. With
        // three users, the counter runs 1, 2, 3, so the calls pass false, false, true.
        SMChatManager.getInstance().allUsersChattingWith(new UserIdsListener() {
            @Override
            public void onComplete(Set<String> userIds) {

                int counter = 1;

                for (final String userId : userIds) {

                    if (counter == userIds.size()) {
                        SMChatModel.this.refreshChatWithUser(userId, true);
                    } else {
                        SMChatModel.this.refreshChatWithUser(userId, false);
                    }

                    ++counter;

                }
            }
        });
    }

    @Override
    public List<SMChatItemVO> sortedList() {
        Collection<SMChatItemVO> values = this.itemEnumerator();
        ArrayList<SMChatItemVO> sortedList = new ArrayList<SMChatItemVO>(values);
        if (!sortedList.isEmpty()) {
            Collections.sort(sortedList,
                new ChatItemAscCreationTimeComparator());
        }
        return sortedList;
    }

    @Override
    protected void syncRemote(boolean useBackgroundService) {
    }

    @Override
    protected boolean resolveSyncConflicts(List<SMChatItemVO> remoteObjs) {
        return false;
    }

    /**
     * userId names the other party, so listeners can tell which conversation changed.
     */
    final void notifyChatUpdate(final String userId) {
        SomethingApplication.getEventBus().post(new ChatUpdateEvent(this, userId));
    }

    /**
     * Joins a conversation holding both users. The join result arrives later and only sets
     * conversationExistsWithUser. The background refresh is scheduled at once, without waiting for
     * the join.
     */
    public void joinChat(final String userId) {
        SMChatService chatService = SomethingApplication.getSessionTracker()
            .getChatService();
        String conversationId = chatService.generateConversationId(
            AppCredentials.mGetUserId(), userId);

        List<String> userIds = new ArrayList<String>();
        userIds.add(AppCredentials.mGetUserId());
        userIds.add(userId);

        chatService.joinConversation(conversationId, userIds,
            new SocialResponseListener<JSONObject>() {
                @Override
                public void onRequestComplete(JSONObject inResponse) {
                    SMChatModel.this.conversationExistsWithUser.put(userId,
                        true);
                }

                @Override
                public void onError(int errorCode, String message) {
                    SMChatModel.this.conversationExistsWithUser.put(userId,
                        false);
                }
            });

        SMChatManager.getInstance().scheduleForBackgroundRefresh(userId);

    }

    public void addChatItem(String message, String userId, long creationTime,
        String messageId, boolean unread, boolean milestone, String conversationId) {
        SMChatItemVO chatItem = new SMChatItemVO(messageId, message,
            creationTime, userId, unread, milestone, conversationId);

        // Applies the same latest-item rule as the constructor. The unread flag is recorded only
        // when the item becomes the latest, so an older unread item that arrives late leaves
        // hasUnreadFromUser unchanged.
        SMChatItemVO latestItem = this.lastChatItemInConversation.get(chatItem.getConversationId());
        if ((!chatItem.isMilestone()) && ((latestItem == null) || (chatItem.getCreationTime() > latestItem.getCreationTime()))) {
            this.lastChatItemInConversation
                    .put(chatItem.getConversationId(), chatItem);
            if (chatItem.isUnread()) {
                this.hasUnreadFromUser.put(chatItem.getUserId(), true);
            }
        }
        // Every item is stored, milestones included, whatever the bookkeeping above decided.
        this.addItem(chatItem);
    }

    final boolean addChatItem(String message, String userId, long creationTime,
        String messageId, boolean checkIfExists, boolean unread, boolean milestone,
        String conversationId) {
        // The key has the same "conversation:message" form as SMChatItemVO.identifier, so a
        // message already stored is skipped and false is returned. With checkIfExists false, the
        // item is added unconditionally.
        if (checkIfExists) {
            if (this.containsItemByKey(conversationId + ":" + messageId)) {
                return false;
            }
        }

        this.addChatItem(message, userId, creationTime, messageId, unread, milestone, conversationId);
        return true;
    }

    final void addChatItemsFromResponse(String userId, JSONObject result,
        boolean syncIfNecessary) {
        JSONObject messages = null;
        String conversationId = "";
        JSONObject messagesJSON = new JSONObject();

        try {
            // Only the first key of the response is read as the conversation id, and its
            // "messages" object holds messages keyed by id. An empty or malformed response leaves
            // messages null and the item list empty.
            if (result.length() > 0) {
                conversationId = result.names().get(0).toString();
                messages = result.getJSONObject(conversationId).getJSONObject("messages");
            }
        } catch (JSONException ex) {

        }

        ArrayList<SMChatItemVO> chatItems = new ArrayList<SMChatItemVO>();

        if (messages != null) {
            chatItems = this.parseMessagesToChatItems(conversationId, messages);
            // Sorting oldest first means lastMessageId and latestChatItemHasUnread end up
            // describing the newest item.
            Collections.sort(chatItems,
                new ChatItemAscCreationTimeComparator());
        }

        boolean hasNewValues = false, hasNewUnreadValue = false, hasNewIncomingValue = false, latestChatItemHasUnread = false;

        String lastMessageId = null;

        for (SMChatItemVO chatItem : chatItems) {

            lastMessageId = chatItem.getCommentId();

            // An item whose text decodes to null is skipped entirely, but it has already advanced
            // lastMessageId.
            String decoded = SomethingApplication.getSessionTracker()
                .getChatService().decode(chatItem.getMessage());
            if (decoded != null) {

                // Milestones do not change the unread state of the latest message.
                if (!chatItem.isMilestone()) {
                    latestChatItemHasUnread = chatItem.isUnread();
                }

                // syncIfNecessary also serves as the duplicate check, so a refresh does not add
                // messages already stored.
                boolean added = this.addChatItem(decoded, chatItem.getUserId(),
                    chatItem.getCreationTime(), chatItem.getCommentId(),
                    syncIfNecessary, chatItem.isUnread(), chatItem.isMilestone(), chatItem.getConversationId());
                if (added && !chatItem.isMilestone()) {

                    if (!chatItem.getUserId().equals(
                            AppCredentials.SHARED_INSTANCE.getUserId())) {
                        hasNewIncomingValue = true;
                    }

                    if (chatItem.isUnread()) {
                        hasNewUnreadValue = true;
                    }

                }
                // Once true, the flag stays true for the rest of the batch.
                hasNewValues = hasNewValues ? true : added;
            }

        }

        // Set even when the response held no messages, since the fetch itself succeeded.
        this.conversationExistsWithUser.put(userId, true);

        // With no parsed items, nothing below runs, so an empty response changes neither the
        // stored id nor the read state.
        if (lastMessageId != null) {
            this.lastMessageIdFromServerFromUser.put(userId, lastMessageId);
            if (hasNewValues) {
                if (hasNewUnreadValue) {
                    SMChatManager.getInstance().notifyUnreadCountChanged();
                }
                if (hasNewIncomingValue) {
                    SMUserPropertyVO prop = SMUserPropertyVO
                        .propertyWithKey("totalChatsReceived", 1);
                    SomethingApplication.getEventBus().post(
                        new UserPropertyEvent(this, prop, AppCredentials.SHARED_INSTANCE
                            .getUserId()));
                }
                this.notifyChatUpdate(userId);
                // Saved only when at least one item was actually added.
                this.syncLocal();
            }

            // If the newest non-milestone message in the batch is already read, everything from
            // this user is marked read. For example, with the batch [unread at 100, read at 200],
            // the one at 200 decides the outcome and the user is marked all read.
            if (!latestChatItemHasUnread) {
                this.markAllReadFromUser(userId);
                SMChatManager.getInstance().notifyUnreadCountChanged();
            }
        }
    }

    public void sendChatToUser(final String message, final String userId,
        final SendChatListener addChatListener) {
        // Both an unknown and a failed conversation trigger a join. The join is asynchronous, so
        // the send below does not wait for it.
        if (conversationExistsWithUser.get(userId) == null) {
            this.joinChat(userId);
        } else if (!(boolean) conversationExistsWithUser.get(userId)) {
            this.joinChat(userId);
        }

        this.sendChatInternal(message, userId, addChatListener);
    }

    private void sendChatInternal(final String message, final String userId, final SendChatListener addChatListener) {
        // The encoded text goes to the server, while the success handler stores the original plain
        // message locally.
        String encoded = SomethingApplication.getSessionTracker()
            .getChatService().encode(message);

        final SMChatService chatService = SomethingApplication.getSessionTracker()
            .getChatService();
        final String conversationId = chatService.generateConversationId(
            AppCredentials.mGetUserId(), userId);
        chatService.message(conversationId, encoded,
            new SocialResponseListener<JSONObject>() {
                @Override
                public void onRequestComplete(JSONObject inResponse) {
                    // The "messages" object may be nested, so it is searched for at any depth. If
                    // it is absent, an empty object is used: the loop is skipped, but the events
                    // and the listener's onSuccess still fire.
                    JSONObject result = SMChatModel.this.jsonObjectForKeyPath(inResponse,
                        "messages");

                    Iterator<?> keys = (result != null ? result : new JSONObject()).keys();
                    while (keys.hasNext()) {
                        String messageId = keys.next().toString();

                        long creationTime;
                        String userId;
                        try {
                            JSONObject messageData = result.getJSONObject(messageId);
                            creationTime = messageData.getLong("creationTime");
                            JSONObject metaData = messageData
                                .getJSONObject("meta");
                            userId = metaData.getString("author");
                        } catch (JSONException e) {
                            // A malformed message record ends the handler here, so this send gets
                            // no events, no save and no listener callback.
                            return;
                        }
                        if (userId != null) {
                            // Stored without a duplicate check, as read and not a milestone, using
                            // the local plain text.
                            SMChatModel.this.addChatItem(message, userId,
                                creationTime, messageId, false, false, false, conversationId);
                        }
                    }

                    SMUserPropertyVO prop = SMUserPropertyVO.propertyWithKey(
                        "totalChatsSent", 1);
                    SomethingApplication.getEventBus().post(
                        new UserPropertyEvent(this, prop, AppCredentials.SHARED_INSTANCE
                            .getUserId()));
                    // This userId is the recipient parameter, because the author variable declared
                    // inside the loop is out of scope here.
                    SMChatModel.this.notifyChatUpdate(userId);

                    SMChatModel.this.syncLocal();

                    SocialPushNotificationManager.getInstance().sendChatEvent(userId);

                    addChatListener.onSuccess();

                }

                @Override
                public void onError(int errorCode, String message) {
                    addChatListener.onError(errorCode, message);
                }
            });
    }

    /**
     * Fetches messages after the last known id for this user and merges them with the duplicate
     * check on. Errors are ignored, and the background refresh is scheduled whatever the outcome.
     */
    public void refreshChatWithUser(final String userId, boolean batchEnds) {
        SMChatService chatService = SomethingApplication.getSessionTracker()
            .getChatService();
        final String conversationId = chatService.generateConversationId(
            AppCredentials.mGetUserId(), userId);

        chatService.get(conversationId,
            this.lastMessageIdFromServerFromUser.get(userId), batchEnds,
            new SocialResponseListener<JSONObject>() {
                @Override
                public void onRequestComplete(JSONObject inResponse) {
                    SMChatModel.this.addChatItemsFromResponse(userId,
                        inResponse, true);
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });

        SMChatManager.getInstance().scheduleForBackgroundRefresh(userId);

    }

    public SMChatItemVO lastChatItemWithUser(String userId) {
        SMChatService chatService = SomethingApplication.getSessionTracker()
            .getChatService();
        String conversationId = chatService.generateConversationId(
            AppCredentials.mGetUserId(), userId);
        // Returns null when the conversation has no non-milestone message.
        return this.lastChatItemInConversation.get(conversationId);
    }

    public boolean hasUnreadItemsFromUser(String userId) {
        // A user with no entry counts as having nothing unread.
        return this.hasUnreadFromUser.containsKey(userId) ? this.hasUnreadFromUser.get(userId) : false;
    }

    /**
     * The flag is cleared before the loop, even if no item changes. Each unread item authored by
     * userId is marked read locally and reported with false. Afterwards, the last such item in
     * enumeration order is reported again with true.
     */
    public void markAllReadFromUser(String userId) {
        this.hasUnreadFromUser.put(userId, false);

        SMChatService chatService = SomethingApplication.getSessionTracker()
            .getChatService();
        String conversationId = chatService.generateConversationId(
            AppCredentials.mGetUserId(), userId);

        boolean change = false;

        SMChatItemVO lastItem = null;

        for (SMChatItemVO chatItem : this.itemEnumerator()) {
            if (chatItem.isUnread() && chatItem.getUserId().equals(userId)) {
                chatItem.read();

                chatService.markRead(conversationId, chatItem.getUserId(), chatItem.getCommentId(), false,
                    new SocialResponseListener<JSONObject>() {
                    @Override
                    public void onRequestComplete(JSONObject inResponse) {
                    }

                    @Override
                    public void onError(int errorCode,
                                        String message) {
                    }
                });

                change = true;

                lastItem = chatItem;


            }
        }

        // change is set only together with lastItem, so lastItem is non-null here.
        if (change) {
            chatService.markRead(conversationId, lastItem.getUserId(), lastItem.getCommentId(), true,
                new SocialResponseListener<JSONObject>() {
                @Override
                public void onRequestComplete(
                    JSONObject inResponse) {
                }

                @Override
                public void onError(int errorCode,
                                    String message) {
                }
            });

            this.syncLocal();
            SMChatManager.getInstance().notifyUnreadCountChanged();
        }
    }

    private void removeChatsWithUser(String userId) {
    }

    /**
     * Filters the sorted list down to this conversation, then drops each milestone whose next item
     * is also a milestone, so a run of milestones keeps only its last. For example, [m1, m2, text,
     * m3] becomes [m2, text, m3].
     */
    public List<SMChatItemVO> sortedChatsWithUser(String userId) {
        SMChatService chatService = SomethingApplication.getSessionTracker()
            .getChatService();
        String conversationId = chatService.generateConversationId(
            AppCredentials.mGetUserId(), userId);
        List<SMChatItemVO> sortedConversationItems = this.sortedList();

        Iterator<SMChatItemVO> iterator = sortedConversationItems.iterator();
        while (iterator.hasNext()) {
            SMChatItemVO chatItem = iterator.next();

            if (!chatItem.getConversationId().equals(conversationId)) {
                iterator.remove();
            }
        }
        if (sortedConversationItems.size() > 1) {
            Iterator<SMChatItemVO> iterator2 = sortedConversationItems.iterator();
            while (iterator2.hasNext()) {
                SMChatItemVO chatItem = iterator2.next();

                // The final item has no successor, so the loop stops before it and never removes
                // it.
                if (!iterator2.hasNext()) {
                    break;
                }

                SMChatItemVO nextChatItem = sortedConversationItems
                    .get(sortedConversationItems.indexOf(chatItem) + 1);
                if (chatItem.isMilestone() && nextChatItem.isMilestone()) {
                    iterator2.remove();
                }
            }
        }

        return sortedConversationItems;
    }

    /**
     * Searches depth first. It returns the object under keyPath at this level, or else the first
     * match in nested objects in key order. It returns null when nothing is found, or when the
     * value at keyPath is present but is not an object; nested objects are not searched in that
     * case.
     */
    final JSONObject jsonObjectForKeyPath(JSONObject json, String keyPath) {
        if (!json.has(keyPath)) {
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                // search the nested objects for the key
                JSONObject child = json.optJSONObject(keys.next().toString());
                if (child != null) {
                    JSONObject found = this.jsonObjectForKeyPath(child, keyPath);
                    if (found != null) {
                        return found;
                    }
                }
            }

        } else {
            try {
                return json.getJSONObject(keyPath);
            } catch (JSONException ex) {

            }
        }

        return null;
    }

    /**
     * A record that fails to parse is skipped, so the rest of the batch is still returned.
     */
    private ArrayList<SMChatItemVO> parseMessagesToChatItems(
        String conversationId, JSONObject messages) {
        ArrayList<SMChatItemVO> chatItems = new ArrayList<SMChatItemVO>();

        for (Iterator<?> iterator = messages.keys(); iterator.hasNext();) {
            String messageId = iterator.next().toString();

            SMChatItemVO chatItem = null;
            try {
                chatItem = new SMChatItemVO(conversationId, messageId, messages.getJSONObject(messageId));
            } catch (JSONException ex) {

            }

            if (chatItem != null) {
                chatItems.add(chatItem);
            }
        }

        return chatItems;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * An unknown user returns false, the same as after a failed join.
     */
    public boolean conversationExistsWithUser(String userId) {
        return this.conversationExistsWithUser.containsKey(userId) ? this.conversationExistsWithUser.get(userId)
            : false;
    }

    /**
     * Orders oldest first and returns 0 for equal times. Collections.sort is stable, so items with
     * equal times keep their prior order.
     */
    public class ChatItemAscCreationTimeComparator implements Comparator<SMChatItemVO> {

        public ChatItemAscCreationTimeComparator() {
            super();
        }

        @Override
        public int compare(SMChatItemVO lhs, SMChatItemVO rhs) {
            return lhs.getCreationTime() == rhs.getCreationTime() ? 0 : lhs.getCreationTime() < rhs.getCreationTime() ? -1 : 1;
        }
    }

    /**
     * The reverse order, newest first.
     */
    public class ChatItemDescCreationTimeComparator implements Comparator<SMChatItemVO> {

        public ChatItemDescCreationTimeComparator() {
            super();
        }

        @Override
        public int compare(SMChatItemVO lhs, SMChatItemVO rhs) {
            return lhs.getCreationTime() == rhs.getCreationTime() ? 0 : lhs.getCreationTime() < rhs.getCreationTime() ? 1 : -1;
        }
    }

}
