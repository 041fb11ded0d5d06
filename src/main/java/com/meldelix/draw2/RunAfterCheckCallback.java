/*
 * Wraps a task as a shop dialog callback: confirming runs the task on the calling thread,
 * cancelling does nothing, and both button texts are returned as null.
 */
package com.meldelix.draw2;

/**
 * Runs a task once the shop check lets the user go on; cancelling drops it.
 */
class RunAfterCheckCallback implements ShopDialogCallback {
    final Runnable task;

    RunAfterCheckCallback(Runnable task) {
        this.task = task;
    }

    @Override
    public void onConfirmed() {
        // The task runs once per confirmation; a second confirm would run it again.
        task.run();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public String getConfirmText() {
        return null;
    }

    @Override
    public String getCancelText() {
        return null;
    }
}
