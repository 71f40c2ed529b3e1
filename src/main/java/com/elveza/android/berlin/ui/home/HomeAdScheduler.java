package com.elveza.android.berlin.ui.home;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs registered tasks (ad requests) at most once per their interval: a check runs a task only
 * when its interval has passed since it last ran (or was registered); a started task is checked
 * again each interval until it is removed.
 */
public class HomeAdScheduler {

    /** A task and the interval, in milliseconds, between its runs. */
    public interface IntervalTask {
        void onInterval();

        long getInterval();
    }

    private static final HomeAdScheduler instance = new HomeAdScheduler();

    private final Map<String, IntervalTask> tasks = new HashMap<>();
    private final Map<String, Long> lastRuns = new HashMap<>();
    private final Map<String, Runnable> timers = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HomeAdScheduler getInstance() {
        return instance;
    }

    public void register(String key, IntervalTask task) {
        tasks.put(key, task);
        lastRuns.put(key, System.currentTimeMillis());
    }

    public void unregister(String key) {
        remove(key);
    }

    public void remove(String key) {
        Runnable timer = timers.remove(key);
        if (timer != null) {
            handler.removeCallbacks(timer);
        }
        tasks.remove(key);
        lastRuns.remove(key);
    }

    /** Runs the task if its interval has passed since its last run. */
    public void checkInterval(String key) {
        IntervalTask task = tasks.get(key);
        Long lastRun = lastRuns.get(key);
        if (task != null && (lastRun == null || System.currentTimeMillis() - lastRun >= task.getInterval())) {
            lastRuns.put(key, System.currentTimeMillis());
            task.onInterval();
        }
    }

    /** Checks the task now and then once every interval. */
    public void start(final String key) {
        final IntervalTask task = tasks.get(key);
        if (task == null || timers.containsKey(key)) {
            return;
        }
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                checkInterval(key);
                if (tasks.containsKey(key)) {
                    handler.postDelayed(this, Math.max(1000, task.getInterval()));
                }
            }
        };
        timers.put(key, timer);
        timer.run();
    }
}
