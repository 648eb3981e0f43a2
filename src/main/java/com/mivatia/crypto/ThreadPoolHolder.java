/*
 * Lazily builds one shared executor of two threads with a 100-task queue. AccountStorage writes
 * and friend loading submit to it, so further tasks wait, and once the queue is full the default
 * policy rejects them.
 */
package com.mivatia.crypto;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHolder {
    private static ThreadPoolExecutor executor;
    private static int corePoolSize = 2;
    private static int maximumPoolSize = 2;
    /**
     * With core and maximum sizes equal, this keep-alive never retires a thread.
     */
    private static long keepAliveTime = 10;
    private static TimeUnit timeUnit = TimeUnit.SECONDS;
    private static ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(100);

    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(
                    corePoolSize,       // Initial pool size
                    maximumPoolSize,       // Max pool size
                    keepAliveTime,
                    timeUnit,
                    workQueue
            );
        }

        return executor;
    }
}
