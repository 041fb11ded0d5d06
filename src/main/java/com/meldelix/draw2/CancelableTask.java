/*
 * Runnable base for handler-posted work that can be switched off after posting: cancel() sets a
 * flag and run() then skips execute().
 */
package com.meldelix.draw2;

abstract class CancelableTask implements Runnable {
    final ToastQueue queue;
    private boolean cancelled;

    public abstract void execute();

    CancelableTask(ToastQueue queue) {
        this.queue = queue;
        this.cancelled = false;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        if (!this.cancelled) {
            execute();
        }
    }
}
