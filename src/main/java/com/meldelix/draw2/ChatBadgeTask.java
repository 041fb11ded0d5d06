/*
 * Updates the chat button's unread badge from a count captured at construction, so the value shown
 * is the one from when the task was posted.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.ui.SMTextView;

/**
 * Shows the number of unread chats on the chat button, or hides the badge when there are none;
 * runs on the main thread.
 */
public class ChatBadgeTask implements Runnable {
    final MainActivity activity;
    final int unreadChats;

    public ChatBadgeTask(MainActivity activity, int unreadChats) {
        this.activity = activity;
        this.unreadChats = unreadChats;
    }

    @Override
    public void run() {
        SMTextView badge = MainActivity.getChatBadge(activity);
        // Zero and negative counts both hide the badge, and GONE frees its space instead of
        // leaving a blank gap.
        if (unreadChats > 0) {
            // Formatting with the language manager's locale makes the digits follow the chosen
            // language rather than the device default.
            badge.setText(String.format(LanguageManager.getInstance().getLocale(), "%d", unreadChats));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
