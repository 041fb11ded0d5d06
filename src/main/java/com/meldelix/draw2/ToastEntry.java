/*
 * Pairs a toast with its intended display time in milliseconds; ToastQueue sets both fields, then
 * calls applyDuration before queuing the entry.
 */
package com.meldelix.draw2;

import android.widget.Toast;

class ToastEntry {
    public long durationMs;
    public Toast toast;
    final ToastQueue queue;

    ToastEntry(ToastQueue queue) {
        this.queue = queue;
    }

    // Durations above the short toast length use Toast.LENGTH_LONG.
    public void applyDuration() {
        if (this.durationMs > 2000) {
            this.toast.setDuration(1);
        } else {
            this.toast.setDuration(0);
        }
    }
}
