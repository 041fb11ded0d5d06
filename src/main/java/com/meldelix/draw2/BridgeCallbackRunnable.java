/*
 * Queued work item that, when run, passes its stored payload unchanged to JNI.executeCallback
 * under the pid that identifies the pending request.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.jni.JNI;

/**
 * Answers a pending bridge request of the game; runs on the GL thread.
 */
public class BridgeCallbackRunnable implements Runnable {
    final GameActivity activity;
    final int pid;
    final String callbackData;

    public BridgeCallbackRunnable(GameActivity activity, int pid, String callbackData) {
        this.activity = activity;
        this.pid = pid;
        this.callbackData = callbackData;
    }

    @Override
    public void run() {
        // The payload string is forwarded as given; nothing here parses or checks it.
        JNI.executeCallback(pid, callbackData);
    }
}
