/*
 * Posted to the queue's main-looper handler by cancelAll so the current toast is hidden there,
 * unless this task is cancelled first.
 */
package com.meldelix.draw2;

import android.widget.Toast;

class ToastCancelTask extends CancelableTask {
    final ToastQueue queue4;
    final Toast toast;

    ToastCancelTask(ToastQueue queue, Toast toast) {
        super(queue);
        this.queue4 = queue;
        this.toast = toast;
    }

    @Override
    public void execute() {
        this.toast.cancel();
    }
}
