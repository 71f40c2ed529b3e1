/*
 * Runs background work either on a new daemon thread, for IMMEDIATE, or on one shared pool of four
 * daemon threads whose waiting tasks are ordered by priority and then by submission. Callers take
 * an EMThread holding a priority and call one of its start overloads. The Callable overloads wrap
 * the call in a Runnable that hands the result, as a Message's obj, to the callback through a
 * Handler on the main looper. The counters, pool and Handler are static and shared by every
 * EMThread.
 */
package com.elveza.threadpool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's background threads: {@code newThread(priority).start(task)} runs the task on the
 * shared pool (IMMEDIATE on a new thread); a Callable's result comes back to the main thread as a
 * Message (obj = result) to the given callback.
 */
public final class EMThreadFactory {

    /**
     * Numbers both pool and immediate threads, so names never repeat across the two, e.g.
     * em-pool-1 then em-immediate-2.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * Gives each Task its creation order, the tie-breaker among equal priorities.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * With core and maximum both 4, a task submitted while a thread is free starts at once, so the
     * priority queue only orders tasks waiting behind four busy threads; being unbounded, it never
     * rejects.
     */
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "em-pool-" + COUNT.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });

    static {
        // Idle pool threads end after 30 seconds and are created again on the next execute.
        POOL.allowCoreThreadTimeOut(true);
    }

    private EMThreadFactory() {
    }

    public static EMThread newThread() {
        return new EMThread(ThreadPriority.NORMAL);
    }

    public static EMThread newThread(ThreadPriority priority) {
        return new EMThread(priority == null ? ThreadPriority.NORMAL : priority);
    }

    /** One task to run in the background at a priority. */
    public static final class EMThread {
        private final ThreadPriority priority;

        EMThread(ThreadPriority priority) {
            this.priority = priority;
        }

        public void start(Runnable task) {
            if (priority == ThreadPriority.IMMEDIATE) {
                Thread t = new Thread(task, "em-immediate-" + COUNT.incrementAndGet());
                t.setDaemon(true);
                t.start();
            } else {
                POOL.execute(new Task(task, priority));
            }
        }

        /** Runs the callable; its result (null when it throws) goes to the callback on the main thread. */
        public <T> void start(final Callable<T> callable, final Handler.Callback callback) {
            start(new Runnable() {
                @Override
                public void run() {
                    Object result = null;
                    try {
                        result = callable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // result is still null here when the callable threw, so the callback cannot
                    // tell that from a null result.
                    final Message msg = Message.obtain();
                    msg.obj = result;
                    if (callback != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.handleMessage(msg);
                            }
                        });
                    }
                }
            });
        }

        public <T> void start(Callable<T> callable) {
            start(callable, null);
        }
    }

    private static final class Task implements Runnable, Comparable<Task> {
        private final Runnable runnable;
        private final ThreadPriority priority;
        private final long sequence = SEQUENCE.incrementAndGet();

        Task(Runnable runnable, ThreadPriority priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(Task other) {
            // Enum order is declaration order and the queue hands out the smallest, so HIGH runs
            // before NORMAL before LOW; two NORMAL tasks with sequences 7 and 9 run 7 first.
            int c = priority.compareTo(other.priority);
            return c != 0 ? c : Long.compare(sequence, other.sequence);
        }
    }
}
