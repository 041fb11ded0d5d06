package com.meldelix.draw2;

import android.content.Intent;

import com.meldelix.draw2.activity.MainActivity;

/**
 * Restarts MainActivity in a fresh task after a language change and closes the language screen.
 */
class RestartMainRunnable implements Runnable {
    final LanguageConfirmListener listener;

    RestartMainRunnable(LanguageConfirmListener languageConfirmListener) {
        listener = languageConfirmListener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(listener.activity, MainActivity.class);
        // 32768 is FLAG_ACTIVITY_CLEAR_TASK; it needs FLAG_ACTIVITY_NEW_TASK (268435456) to clear
        // the existing stack.
        intent.addFlags(32768);
        intent.addFlags(268435456);
        listener.activity.startActivity(intent);
        listener.activity.finish();
    }
}
