package com.dornevan.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executor helpers.
 */
public final class ConcurrentUtils {

    private static final int QUEUE_CAPACITY = 32;

    private ConcurrentUtils() {
    }

    /**
     * An executor with half the processors as threads (at least one) and a bounded queue; when the
     * queue is full the oldest waiting task is dropped for the new one. Idle threads end after 30
     * seconds.
     */
    public static ExecutorService getHalfAvailableProcessorsExecutorDiscardOldestPolicy() {
        int threads = Math.max(1, Runtime.getRuntime().availableProcessors() / 2);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(QUEUE_CAPACITY), new ThreadPoolExecutor.DiscardOldestPolicy());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
