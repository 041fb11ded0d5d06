/*
 * A Chainer keeps tasks and their delays in two parallel lists and walks them by the index mNext
 * on a main-thread handler. step asks the current task whether it is ready. If it is, step runs it
 * after its delay and moves on. Otherwise the task later calls onTaskReady with its index as the
 * cookie, which resumes the chain only while that index is still current.
 */
package com.meldelix.sdk.msc.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks one after another on the main thread: each task runs once it is ready and its delay
 * after the previous task has passed.
 */
public final class TaskChainer {

    private TaskChainer() {
    }

    /**
     * Told when a task that was not ready becomes ready.
     */
    public interface ReadyListener {
        void onTaskReady(int cookie);
    }

    /**
     * A step of a chain.
     */
    public interface Task extends Runnable {
        /**
         * True when the task can run now; otherwise the task calls the listener with the cookie
         * once it can.
         */
        boolean isReady(ReadyListener listener, int cookie);
    }

    public static class Chainer implements ReadyListener {
        private final List<Task> mTasks = new ArrayList<Task>();
        private final List<Long> mDelays = new ArrayList<Long>();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Index of the task the chain is waiting on; a cookie must match it to resume.
         */
        private int mNext;

        public void add(Task task, long delayMillis) {
            mTasks.add(task);
            mDelays.add(delayMillis);
        }

        public void runAll() {
            // Calling runAll again restarts from the first task.
            mNext = 0;
            step();
        }

        private void step() {
            final int index = mNext;
            if (index >= mTasks.size()) {
                return;
            }
            if (mTasks.get(index).isReady(this, index)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTasks.get(index).run();
                        // mNext advances only after the task has run, so a late onTaskReady for an
                        // earlier index is ignored.
                        mNext = index + 1;
                        step();
                    }
                }, mDelays.get(index));
            }
        }

        @Override
        public void onTaskReady(final int cookie) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cookie == mNext) {
                        step();
                    }
                }
            });
        }
    }
}
