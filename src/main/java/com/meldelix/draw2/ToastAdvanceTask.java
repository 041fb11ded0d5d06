/*
 * Runs when the current toast's duration ends: shows the next queued entry, or clears showing so
 * that a later enqueue starts display at once.
 */
package com.meldelix.draw2;

class ToastAdvanceTask extends CancelableTask {
    final ToastQueue queue3;

    ToastAdvanceTask(ToastQueue queue) {
        super(queue);
        this.queue3 = queue;
    }

    @Override
    public void execute() {
        if (this.queue3.entries.size() > 0) {
            this.queue3.showNextFromQueue();
        } else {
            this.queue3.showing = false;
        }
    }
}
