/*
 * Starts the free-draw share screen with mediaParams under the "data" extra, then finishes the
 * game; the map must be a Serializable implementation or the cast throws ClassCastException.
 */
package com.meldelix.draw2;

import android.content.Intent;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.ui.share.FreeDrawShareActivity;

import java.io.Serializable;
import java.util.Map;

/**
 * Opens the share screen of a drawing made outside a match (free draw); the game closes.
 */
public class ShareMediaRunnable implements Runnable {
    final GameActivity activity;
    final Map<String, Object> mediaParams;

    public ShareMediaRunnable(GameActivity activity, Map<String, Object> mediaParams) {
        this.activity = activity;
        this.mediaParams = mediaParams;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, FreeDrawShareActivity.class);
        // The map travels as one serialized extra, so every value in it must be serializable too.
        intent.putExtra("data", (Serializable) mediaParams);
        activity.startActivity(intent);
        activity.finish();
    }
}
