/*
 * Built through parse from a JSON payload. The three parsed values are final and read through
 * getters. The sender id and collapse key are set afterwards through setters.
 */
package com.meldelix.sdk.push;

import org.json.JSONObject;

/**
 * One push message as delivered in the "payload" of a C2DM message: its type, the text to show
 * and the app data, which is an empty object when the payload has none.
 */
public class PushNotificationMessage {
    private final int mMessageType;
    private final String mMessage;
    private final JSONObject mAppData;
    private String mFromSenderId;
    private String mCollapseKey;

    PushNotificationMessage(int messageType, String message, JSONObject appData) {
        mMessageType = messageType;
        mMessage = message;
        mAppData = appData;
    }

    /**
     * Reads "messageType", "message" and "appData" from the payload.
     */
    public static PushNotificationMessage parse(JSONObject payload) {
        // A missing or non-object appData becomes a new empty JSONObject, so messages made by
        // parse never carry null app data.
        JSONObject appData = payload.optJSONObject("appData");
        // optInt gives 0 for a missing messageType and the null fallback gives null for a missing
        // message, e.g. {"message":"Hi"} parses to type 0, text Hi and empty app data.
        return new PushNotificationMessage(payload.optInt("messageType"), payload.optString("message", null),
                appData != null ? appData : new JSONObject());
    }

    public int getMessageType() {
        return mMessageType;
    }

    public String getMessage() {
        return mMessage;
    }

    public JSONObject getAppData() {
        return mAppData;
    }

    public void setFromSenderId(String fromSenderId) {
        mFromSenderId = fromSenderId;
    }

    public void setCollapseKey(String collapseKey) {
        mCollapseKey = collapseKey;
    }
}
