/*
 * Enum singleton over a cached thread pool, so each submitted task starts at once on an idle
 * thread or a new one.
 */
package com.meldelix.sdk.economy.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads that run API calls.
 */
public enum TaskPool {
    INSTANCE;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
