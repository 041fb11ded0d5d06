/*
 * Starts the language settings screen in game-locale mode for a result; pid is the request code,
 * so the game activity's result handling can match the answer to the game's pending request.
 */
package com.meldelix.draw2;

import android.content.Intent;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.ui.settings.SettingsLanguageActivity;

/**
 * Lets the player choose the language of the game's words; the choice answers the game's request.
 */
public class SetLanguageRunnable implements Runnable {
    final GameActivity activity;
    final int pid;

    public SetLanguageRunnable(GameActivity activity, int pid) {
        this.activity = activity;
        this.pid = pid;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, SettingsLanguageActivity.class);
        intent.putExtra(SettingsLanguageActivity.EXTRA_GAME_LOCALE, true);
        // The request code must be a valid startActivityForResult code, so pid is used as given.
        activity.startActivityForResult(intent, pid);
    }
}
