/*
 * Process-wide singleton that caches the ids of chat partners and reads that cache to count unread
 * chats and to drive refreshes. The cache is filled from conversation lists fetched through the
 * session's chat service and from milestones sent. The partner set is guarded by its own monitor,
 * while the pending refresh is guarded by the instance monitor. Every refresh runs on the main
 * looper through one Handler, and each schedule cancels the previous one, so at most one refresh
 * is queued; reset clears both on logout.
 */
package com.meldelix.draw2.net;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.draw2.ChatUpdateEvent;
import com.meldelix.draw2.UserIdsListener;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.chat.SMChatModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * Keeps track of the users the current user chats with (from the conversation list of the chat
 * service), counts the conversations with unread messages and schedules chat refreshes.
 */
public class SMChatManager {

    /** Delay of a refresh while a chat is on screen. */
    static final long FOREGROUND_REFRESH_MILLIS = 5 * 1000;
    /** Delay of a refresh after a chat was sent or read in the background. */
    static final long BACKGROUND_REFRESH_MILLIS = 60 * 1000;

    /**
     * Created lazily under the class lock by getInstance and never cleared, so a new session
     * starts through reset, not a new instance.
     */
    private static SMChatManager sInstance;

    /**
     * Only grows between resets: conversation lists add ids but never remove users missing from a
     * later list.
     */
    private final Set<String> mUsersChattingWith = new HashSet<String>();
    /**
     * Bound to the main looper, so refreshes run on the UI thread whichever thread scheduled them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The one queued refresh, kept so the next schedule or reset can remove it from the handler.
     */
    private Runnable mPendingRefresh;

    public static synchronized SMChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new SMChatManager();
        }
        return sInstance;
    }

    /** The users known (from the last conversation list) to chat with the current user. */
    public Set<String> allCachedUsersChattingWith() {
        synchronized (mUsersChattingWith) {
            // Returns a copy so callers can iterate while callbacks add to the live set.
            return new HashSet<String>(mUsersChattingWith);
        }
    }

    /**
     * Fetches the conversation list and hands the other user of each conversation to the
     * listener; on an error the listener gets the cached users.
     */
    public void allUsersChattingWith(final UserIdsListener listener) {
        SomethingApplication.getSessionTracker().getChatService().listAll(new SocialUtil.SocialResponseListener<JSONObject>() {
            @Override
            public void onRequestComplete(JSONObject response) {
                Set<String> userIds = opponentsOf(response);
                synchronized (mUsersChattingWith) {
                    // Merges into the cache before notifying, so the listener gets the union with
                    // users from earlier lists, not only this response.
                    mUsersChattingWith.addAll(userIds);
                }
                if (listener != null) {
                    listener.onComplete(allCachedUsersChattingWith());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (listener != null) {
                    // The error code and message are not passed on; the listener gets whatever the
                    // cache holds, possibly an empty set.
                    listener.onComplete(allCachedUsersChattingWith());
                }
            }
        });
    }

    /** The conversation ids ("a:b") are the keys of the answer (or of its "data" object). */
    static Set<String> opponentsOf(JSONObject response) {
        Set<String> userIds = new HashSet<String>();
        if (response == null) {
            return userIds;
        }
        // Falls back to the response itself when it has no data object, so {"data":{"a:b":...}}
        // and {"a:b":...} yield the same conversations.
        JSONObject conversations = response.optJSONObject("data") != null ? response.optJSONObject("data") : response;
        String me = AppCredentials.SHARED_INSTANCE.getUserId();
        Iterator<String> keys = conversations.keys();
        while (keys.hasNext()) {
            String[] members = keys.next().split(":");
            if (members.length == 2) {
                // Keeps the member that isn't the current user: with me = b, the key a:b gives a.
                // Keys that don't split into exactly two parts, such as a:b:c, are skipped.
                userIds.add(members[0].equals(me) ? members[1] : members[0]);
            }
        }
        return userIds;
    }

    /** The number of users whose latest messages to the current user are unread. */
    public int numUnreadChats() {
        // Counts only users already in the cache, so a sender not yet listed isn't counted until a
        // conversation list or milestone adds them.
        SMChatModel chatModel = SomethingApplication.getDataManager().getChatModel(AppCredentials.SHARED_INSTANCE.getUserId());
        int unread = 0;
        for (String userId : allCachedUsersChattingWith()) {
            if (chatModel.hasUnreadItemsFromUser(userId)) {
                unread++;
            }
        }
        return unread;
    }

    /** Tells the screens (badges, chat lists) that the unread count may have changed. */
    public void notifyUnreadCountChanged() {
        SomethingApplication.getEventBus().post(new ChatUpdateEvent(this, null));
    }

    /** Refreshes the chat with the user (all chats when null) soon, replacing a pending refresh. */
    public void scheduleForForegroundRefresh(String userId) {
        schedule(userId, FOREGROUND_REFRESH_MILLIS);
    }

    /** Refreshes the chat with the user (all chats when null) later, replacing a pending refresh. */
    public void scheduleForBackgroundRefresh(String userId) {
        schedule(userId, BACKGROUND_REFRESH_MILLIS);
    }

    /**
     * Synchronized with reset so that cancelling and replacing the pending runnable can't
     * interleave.
     */
    private synchronized void schedule(final String userId, long delayMillis) {
        if (mPendingRefresh != null) {
            // Drops the earlier refresh even when it was for a different user, so only the latest
            // request runs.
            mHandler.removeCallbacks(mPendingRefresh);
        }
        mPendingRefresh = new Runnable() {
            @Override
            public void run() {
                SMChatModel chatModel = SomethingApplication.getDataManager().getChatModel(AppCredentials.SHARED_INSTANCE.getUserId());
                if (userId != null) {
                    chatModel.refreshChatWithUser(userId, true);
                } else {
                    // Every chat; only the last refresh ends the batch.
                    Set<String> userIds = allCachedUsersChattingWith();
                    int remaining = userIds.size();
                    for (String chattingUserId : userIds) {
                        // The flag is true only for the last user: with three users, remaining
                        // goes 2, 1, 0. An empty cache refreshes nothing.
                        chatModel.refreshChatWithUser(chattingUserId, --remaining == 0);
                    }
                }
            }
        };
        mHandler.postDelayed(mPendingRefresh, delayMillis);
    }

    /** Adds a milestone (a guessed word) to the conversation with the opponent. */
    public void addChatMilestone(final String opponentId, String word) {
        SomethingApplication.getSessionTracker().getChatService().addMilestone(opponentId, word, new SocialUtil.SocialResponseListener<JSONObject>() {
            @Override
            public void onRequestComplete(JSONObject response) {
                synchronized (mUsersChattingWith) {
                    // Records the opponent at once, so unread counts and all-chat refreshes
                    // include them before the next conversation list arrives.
                    mUsersChattingWith.add(opponentId);
                }
                scheduleForBackgroundRefresh(opponentId);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /** Forgets the users and any pending refresh (on logout). */
    public synchronized void reset() {
        if (mPendingRefresh != null) {
            mHandler.removeCallbacks(mPendingRefresh);
            // Nulling after removal keeps a later schedule from removing a runnable that is
            // already gone.
            mPendingRefresh = null;
        }
        synchronized (mUsersChattingWith) {
            mUsersChattingWith.clear();
        }
    }
}
