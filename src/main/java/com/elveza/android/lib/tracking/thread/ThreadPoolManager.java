/*
 * Holds one process-wide fixed pool of three threads, created when the class loads; callers submit
 * work to its public executor.
 */
package com.elveza.android.lib.tracking.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads on which tracking's HTTP requests run.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }
}
