package com.elveza.appconfig;

/**
 * A task that runs now and then once per period (milliseconds) on {@link TaskScheduler}, until a
 * task of the same name replaces it. A cancelled task does not run.
 */
public abstract class PeriodicTask implements Runnable {

    private final String name;
    private final long period;
    private volatile boolean cancelled;

    public PeriodicTask(String name, long period) {
        this.name = name;
        this.period = period;
    }

    public String getName() {
        return name;
    }

    public long getPeriod() {
        return period;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
