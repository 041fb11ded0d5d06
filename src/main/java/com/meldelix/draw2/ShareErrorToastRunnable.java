/*
 * Shows a short localized error toast through the activity's application context.
 * ShareFileListener posts it to the UI thread when the bitmap load fails.
 */
package com.meldelix.draw2;

import android.widget.Toast;

import com.meldelix.draw2.googleplay.free.R;

class ShareErrorToastRunnable implements Runnable {
    final ShareFileListener listener;

    ShareErrorToastRunnable(ShareFileListener callback) {
        this.listener = callback;
    }

    @Override
    public void run() {
        Toast.makeText(this.listener.activity.getApplicationContext(), LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_error), Toast.LENGTH_SHORT).show();
    }
}
