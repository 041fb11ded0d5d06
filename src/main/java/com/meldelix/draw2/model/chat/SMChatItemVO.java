/*
 * Holds one chat message as a persisted value object, built either from plain fields or from a
 * server JSON message record, and keyed by its conversation and message ids together. The JSON
 * constructor reads the text, creation time and author, and turns the "read" and "milestone" meta
 * flags, which may come as numbers or booleans, into two flags. read() clears the unread flag and
 * marks the object dirty so that the owning store persists the change.
 */
package com.meldelix.draw2.model.chat;

import com.meldelix.draw2.model.PersistentVO;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class SMChatItemVO extends PersistentVO {
    private String conversationId = null;

    /**
     * Serialized as "commentId", the same name the getter uses, not the field name.
     */
    @SerializedName("commentId")
    private String messageId = null;

    private long creationTime = 0l;

    private String message = null;

    private String userId = null;

    /**
     * Boxed, so a deserialized record may leave it null; isUnread treats null as read.
     */
    private Boolean unread = true;

    private Boolean milestone = false;

    public SMChatItemVO() {
    }

    public SMChatItemVO(String messageId, String message, long creationTime, String userId, boolean unread, boolean milestone, String conversationId) {
        this.conversationId = conversationId;
        this.messageId = messageId;
        this.message = message;
        this.creationTime = creationTime;
        this.userId = userId;
        this.unread = unread;
        this.milestone = milestone;
    }

    public SMChatItemVO(String conversationId, String messageId, JSONObject messageData) throws JSONException {
        this.conversationId = conversationId;
        this.messageId = messageId;

        this.creationTime = messageData.getLong("creationTime");
        this.message = messageData.getString("text");

        JSONObject metaData = messageData.getJSONObject("meta");

        this.userId = metaData.getString("author");

        // A message counts as read when the meta value is 1 or true; otherwise it stays unread. A
        // missing key also means unread.
        if (metaData.has("read")) {
            this.unread = metaData.optInt("read") != 1;
            this.unread = this.unread && !metaData.optBoolean("read");
        } else {
            this.unread = true;
        }

        // A milestone is flagged when the meta value is true or 1; a missing key means not a
        // milestone.
        if (metaData.has("milestone")) {
            this.milestone = metaData.optBoolean("milestone");
            this.milestone = this.milestone || metaData.optInt("milestone") == 1;
        } else {
            this.milestone = false;
        }
    }

    @Override
    protected Object identifier() {
        return this.conversationId + ":" + this.messageId;
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public String getCommentId() {
        return this.messageId;
    }

    public long getCreationTime() {
        return this.creationTime;
    }

    public String getMessage() {
        return this.message;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isUnread() {
        return (this.unread != null && this.unread);
    }

    /**
     * Setting isDirty makes the next local sync write the changed flag.
     */
    public void read() {
        this.unread = false;
        this.isDirty = true;
    }

    public boolean isMilestone() {
        return (this.milestone != null && this.milestone);
    }
}
