/*
 * Keeps one scheduled future per task name on a single daemon thread, so tasks run one after
 * another and never overlap. Submitting cancels any earlier future of the same name without
 * interrupting it. Unless the task is already cancelled, it is then scheduled to run at once and
 * again after each fixed delay.
 */
package com.elveza.appconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Runs the app's periodic tasks on one background thread; a task replaces the one of its name. */
public final class TaskScheduler {

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskScheduler");
            // A daemon thread does not keep the process's JVM alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Map<String, ScheduledFuture<?>> running = new HashMap<>();

    private TaskScheduler() {
    }

    public static synchronized void submit(final PeriodicTask task) {
        ScheduledFuture<?> old = running.remove(task.getName());
        if (old != null) {
            // false lets a run in progress finish.
            old.cancel(false);
        }
        if (task.isCancelled()) {
            return;
        }
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                if (!task.isCancelled()) {
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        // The exception is caught because, with scheduleWithFixedDelay, an
                        // escaping exception would stop all later runs of the task.
                        e.printStackTrace();
                    }
                }
            }
        };
        // The delay counts from the end of each run and is at least 1000 ms, so a period of 0 or
        // 300 becomes one second.
        running.put(task.getName(), executor.scheduleWithFixedDelay(guarded, 0, Math.max(1000, task.getPeriod()), TimeUnit.MILLISECONDS));
    }
}
