/*
 * Shows a short localized error toast through the share activity's base context.
 * ShareImageListener posts it when the image load fails.
 */
package com.meldelix.draw2;

import android.widget.Toast;

import com.meldelix.draw2.googleplay.free.R;

class ShowErrorToastRunnable implements Runnable {
    final ShareImageListener listener;

    ShowErrorToastRunnable(ShareImageListener callback) {
        this.listener = callback;
    }

    @Override
    public void run() {
        Toast.makeText(this.listener.activity.getBaseContext(), LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_error), Toast.LENGTH_SHORT).show();
    }
}
