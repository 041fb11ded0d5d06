/*
 * Starts the chat with recipientId for a result, with pid as request code, so the game activity
 * can match the returned result to the game's pending request.
 */
package com.meldelix.draw2;

import android.content.Intent;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.activity.IndividualChatActivity;

/**
 * Opens the chat with the game's opponent; closing it answers the game's request.
 */
public class ShowChatRunnable implements Runnable {
    final GameActivity activity;
    final String recipientId;
    final int pid;

    public ShowChatRunnable(GameActivity activity, String recipientId, int pid) {
        this.activity = activity;
        this.recipientId = recipientId;
        this.pid = pid;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, IndividualChatActivity.class);
        intent.putExtra(IndividualChatActivity.opponentZidExtra, recipientId);
        // pid must fit the request-code range startActivityForResult accepts.
        activity.startActivityForResult(intent, pid);
    }
}
