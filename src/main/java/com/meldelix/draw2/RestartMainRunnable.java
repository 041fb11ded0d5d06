/*
 * Runs as the setup callback after a language change. It restarts the app at the main screen in a
 * fresh task, which drops the screens that were open.
 */
package com.meldelix.draw2;

import android.content.Intent;

import com.meldelix.draw2.activity.MainActivity;

class RestartMainRunnable implements Runnable {
    final LanguageConfirmListener listener;

    RestartMainRunnable(LanguageConfirmListener languageConfirmListener) {
        listener = languageConfirmListener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(listener.activity, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK needs FLAG_ACTIVITY_NEW_TASK to clear the existing stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        listener.activity.startActivity(intent);
        // The settings activity is finished after the new task is started.
        listener.activity.finish();
    }
}
