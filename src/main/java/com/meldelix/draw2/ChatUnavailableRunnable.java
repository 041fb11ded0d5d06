/*
 * Answers the native request identified by pid with an empty JSON object, so the game's waiting
 * callback completes without chat data.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.jni.JNI;

/**
 * Answers a chat request that is refused; runs on the GL thread.
 */
public class ChatUnavailableRunnable implements Runnable {
    final GameActivity activity;
    final int pid;

    public ChatUnavailableRunnable(GameActivity activity, int pid) {
        this.activity = activity;
        this.pid = pid;
    }

    @Override
    public void run() {
        JNI.executeCallback(pid, "{}");
    }
}
