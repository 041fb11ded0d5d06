/*
 * Callback pair for a chat send: success, or failure with a code and message.
 */
package com.meldelix.draw2;

/**
 * Hears whether a chat message was sent.
 */
public interface SendChatListener {
    void onSuccess();

    void onError(int errorCode, String message);
}
