/*
 * Calls the native callback for request pid with an empty JSON object, so the game's request
 * completes without data.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.jni.JNI;

/**
 * Answers a shop request that is refused; runs on the GL thread.
 */
public class ShopUnavailableRunnable implements Runnable {
    final GameActivity activity;
    final int pid;

    public ShopUnavailableRunnable(GameActivity activity, int pid) {
        this.activity = activity;
        this.pid = pid;
    }

    @Override
    public void run() {
        JNI.executeCallback(pid, "{}");
    }
}
