/*
 * Lazily created process-wide executor with zero core threads, up to three threads, a one-second
 * idle keep-alive and an unbounded LinkedBlockingQueue; its threads come from
 * ServiceThreadPoolExecutorFactory.
 */
package com.meldelix.sdk.zap.execution;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServiceThreadPoolExecutor extends ThreadPoolExecutor {

    private final static int DEFAULT_THREAD_KEEP_ALIVE = 1;
    private final static int DEFAULT_CORE_THREADS = 0;
    private final static int DEFAULT_MAX_THREADS = 3;
    private final static TimeUnit DEFAULT_THREAD_KEEP_ALIVE_UNITS = TimeUnit.SECONDS;

    private static ServiceThreadPoolExecutor SHARED_THREAD_POOL = null;

    /**
     * synchronized makes concurrent first calls share one instance instead of each creating a
     * pool.
     */
    public static synchronized ServiceThreadPoolExecutor getSharedThreadPool(){
        if (SHARED_THREAD_POOL == null)
            SHARED_THREAD_POOL = new ServiceThreadPoolExecutor();
        return SHARED_THREAD_POOL;
    }

    public ServiceThreadPoolExecutor(){
        super(DEFAULT_CORE_THREADS,DEFAULT_MAX_THREADS,DEFAULT_THREAD_KEEP_ALIVE, DEFAULT_THREAD_KEEP_ALIVE_UNITS, new LinkedBlockingQueue<Runnable>());
        setThreadFactory(new ServiceThreadPoolExecutorFactory());
    }
}
