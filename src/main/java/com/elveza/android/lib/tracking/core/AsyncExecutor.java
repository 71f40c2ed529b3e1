package com.elveza.android.lib.tracking.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background thread on which tracking builds and stores its events, in order.
 */
public class AsyncExecutor {
    private static final AsyncExecutor INSTANCE = new AsyncExecutor();

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AsyncExecutor getInstance() {
        return INSTANCE;
    }
}
