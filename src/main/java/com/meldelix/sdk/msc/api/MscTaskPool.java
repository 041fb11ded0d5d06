/*
 * Runs submitted tasks on one shared cached thread pool, which starts threads as needed and reuses
 * idle ones; nothing here shuts it down.
 */
package com.meldelix.sdk.msc.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads on which asynchronous Msc service requests run.
 */
public enum MscTaskPool {

    INSTANCE;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
