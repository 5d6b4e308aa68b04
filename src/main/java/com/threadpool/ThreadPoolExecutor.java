package com.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared worker pool. The first getThreadPool call sets how many threads stay alive;
 * more are started when all are busy, since several tasks poll for as long as a screen is open.
 * Workers are daemons: like an app's threads they end with the process.
 */
public class ThreadPoolExecutor {

    private static final int DEFAULT_CORE_SIZE = 5;
    private static ThreadPoolExecutor instance;
    private ExecutorService executor;

    private ThreadPoolExecutor(int coreSize) {
        // SynchronousQueue holds no tasks: execute gives each one to an idle worker or starts a
        // new thread, so no task waits. Threads above coreSize end after 60 s idle.
        executor = new java.util.concurrent.ThreadPoolExecutor(coreSize, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "pool-worker");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static ThreadPoolExecutor getThreadPool() {
        return getThreadPool(DEFAULT_CORE_SIZE);
    }

    /**
     * Later calls ignore coreSize: getThreadPool(2) after getThreadPool() still keeps 5 core
     * threads.
     */
    public static synchronized ThreadPoolExecutor getThreadPool(int coreSize) {
        if (instance == null) {
            instance = new ThreadPoolExecutor(coreSize);
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
