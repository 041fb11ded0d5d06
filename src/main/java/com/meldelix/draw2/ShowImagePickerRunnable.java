/*
 * Starts a chooser over ACTION_GET_CONTENT for any image type with no title; it is not started for
 * a result, so the picked image is not returned to the activity.
 */
package com.meldelix.draw2;

import android.content.Intent;

import com.meldelix.draw2.activity.GameActivity;

/**
 * Opens the system's image picker.
 */
public class ShowImagePickerRunnable implements Runnable {
    final GameActivity activity;

    public ShowImagePickerRunnable(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
