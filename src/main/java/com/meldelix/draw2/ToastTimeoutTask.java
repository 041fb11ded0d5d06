/*
 * Cancels a toast early when its entry asks for less than a short toast's length, then clears the
 * queue's timeoutTask reference.
 */
package com.meldelix.draw2;

class ToastTimeoutTask extends CancelableTask {
    final ToastQueue queue2;
    final ToastEntry entry;

    ToastTimeoutTask(ToastQueue queue, ToastEntry toastEntry) {
        super(queue);
        this.queue2 = queue;
        this.entry = toastEntry;
    }

    @Override
    public void execute() {
        this.entry.toast.cancel();
        this.queue2.timeoutTask = null;
    }
}
