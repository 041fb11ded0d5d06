/*
 * Shows toasts one at a time through a main-looper Handler. Entries wait in a list;
 * showNextFromQueue pops the head, shows it and posts a ToastAdvanceTask after its duration, which
 * pops the next, so the queue drains itself. showNext jumps ahead by cancelling pending tasks and
 * inserting at the head, while enqueue appends. Pending tasks are stopped through their cancelled
 * flag, not removed from the handler.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ToastQueue {
    protected Toast currentToast;
    protected final List<ToastEntry> entries;
    protected final Handler handler;
    protected CancelableTask timeoutTask;
    protected CancelableTask advanceTask;
    /**
     * True from the moment an entry is popped until an advance finds the list empty or cancelAll
     * runs; enqueue checks it so it does not start a second display chain.
     */
    protected boolean showing;
    protected boolean enabled = true;
    protected final Context context;

    public ToastQueue(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.entries = new ArrayList();
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void show(Toast toast) {
        // LENGTH_LONG maps to 3500 ms, and any other duration to 2000 ms.
        showNext(toast, (toast.getDuration() == 1 ? 3500 : 2000));
    }

    public void showNext(Toast toast, long j) {
        cancelAll();
        ToastEntry toastEntry = new ToastEntry(this);
        toastEntry.toast = toast;
        toastEntry.durationMs = j;
        toastEntry.applyDuration();
        this.entries.add(0, toastEntry);
        showNextFromQueue();
    }

    public void enqueue(Toast toast) {
        enqueue(toast, (toast.getDuration() == 1 ? 3500 : 2000));
    }

    public void enqueue(Toast toast, long j) {
        boolean z = this.entries.size() == 0;
        ToastEntry toastEntry = new ToastEntry(this);
        toastEntry.toast = toast;
        toastEntry.durationMs = j;
        toastEntry.applyDuration();
        this.entries.add(toastEntry);
        // The emptiness check is taken before the add: if a toast is still showing, the pending
        // advance task reaches this entry instead.
        if (z && !this.showing) {
            showNextFromQueue();
        }
    }

    protected void showNextFromQueue() {
        if (this.entries.size() != 0) {
            this.showing = true;
            ToastEntry toastEntry = this.entries.remove(0);
            this.currentToast = toastEntry.toast;
            // When disabled, entries are still popped and advance timers still run, so the queue
            // drains without anything appearing.
            if (this.enabled) {
                this.currentToast.show();
                // Durations shorter than a short toast are enforced by cancelling it early.
                if (toastEntry.durationMs < 2000) {
                    if (this.timeoutTask != null) {
                        this.handler.removeCallbacks(this.timeoutTask);
                    }
                    this.timeoutTask = new ToastTimeoutTask(this, toastEntry);
                    this.handler.postDelayed(this.timeoutTask, toastEntry.durationMs);
                }
            }
            this.advanceTask = new ToastAdvanceTask(this);
            this.handler.postDelayed(this.advanceTask, toastEntry.durationMs);
        }
    }

    public void cancelAll() {
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
        }
        if (this.advanceTask != null) {
            this.advanceTask.cancel();
        }
        if (this.currentToast != null) {
            this.handler.post(new ToastCancelTask(this, this.currentToast));
        }
        this.showing = false;
    }
}
