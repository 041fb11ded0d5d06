/*
 * Mutable value holder for a notification: a fire date as a long, a user id, a string-to-string
 * user-info map and a message. Each field is written by its setter and read back by its getter,
 * and nothing here checks or converts a value.
 */
package com.meldelix.draw2.model.notification;

import java.util.Map;

public class SMNotificationVO {

    private long mFireDate;
    private String mUserId;
    private Map<String, String> mUserInfo;

    private String mMessage;

    public SMNotificationVO() {}

    public void setFireDate(long fireDate) {
        mFireDate = fireDate;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Stores the caller's map reference as is, so later changes the caller makes to that map show
     * through getUserInfo.
     */
    public void setUserInfo(Map<String, String> userInfo) {
        mUserInfo = userInfo;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Returns exactly the value stored by setFireDate.
     */
    public long getFireDire() {
        return mFireDate;
    }

    public String getUserId() {
        return mUserId;
    }

    public Map<String, String> getUserInfo() {
        return mUserInfo;
    }

    public String getMessage() {
        return mMessage;
    }
}
