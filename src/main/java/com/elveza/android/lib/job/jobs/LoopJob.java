package com.elveza.android.lib.job.jobs;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Repeats a job's work while its lives allow: every {@link #interval(long)} milliseconds the lives
 * are asked for their state; when all are alive the work runs once more, when one sleeps the loop
 * waits, and when one is dead the loop stops. A run whose state is {@link State#success()} ends
 * the loop too. The lives are asked on the main thread, the work runs on a worker thread.
 */
public class LoopJob extends Job {

    /** Decides, before each run, whether the loop runs, waits or ends. */
    public static class Life {

        public enum State {
            STATE_ALIVE, STATE_SLEEPING, STATE_DEAD
        }

        public State getState(LoopJob job) {
            return State.STATE_ALIVE;
        }

        public State nextState(LoopJob job) {
            return getState(job);
        }

        protected void onLoopStart(LoopJob job) {
        }

        protected void onLoopStop(LoopJob job) {
        }
    }

    /** Alive once the given time has passed since the last run. */
    public static class IntervalLife extends Life {
        private final long interval;

        public IntervalLife(long interval) {
            this.interval = interval;
        }

        @Override
        public State nextState(LoopJob job) {
            return job.getRunCount() == 0 || SystemClock.uptimeMillis() - job.getLastRunTime() >= interval
                    ? State.STATE_ALIVE : State.STATE_SLEEPING;
        }
    }

    /** Always alive. */
    public static final Life DEFAULT_LIFE = new Life();
    /** A run every three seconds. */
    public static final Life DEFAULT_LOOP = new IntervalLife(3000);
    public static final Life LOOP_FOREVER = DEFAULT_LOOP;
    public static final Life REPEAT_FOREVER = DEFAULT_LOOP;

    private final Job worker;
    private final List<Life> lives = new ArrayList<>();
    private long interval = 500;
    private long startDelay;
    private boolean looping = true;
    private int runCount;
    private long lastRunTime;
    private int generation;
    private int inFlight;
    private int stale;

    public LoopJob(Job worker) {
        super(worker.getName());
        this.worker = worker;
        setTag(worker.getTag());
    }

    /** A loop whose own {@link #doWork()} is the work. */
    protected LoopJob(String name) {
        super(name);
        this.worker = this;
    }

    public LoopJob lives(Life... lives) {
        for (Life life : lives) {
            if (life != null && !this.lives.contains(life)) {
                this.lives.add(life);
            }
        }
        return this;
    }

    public LoopJob interval(long interval) {
        this.interval = interval;
        return this;
    }

    public LoopJob startDelay(long delay) {
        this.startDelay = delay;
        return this;
    }

    /** Whether the work repeats; when not, it runs once, as soon as the lives allow. */
    protected void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public List<Life> getLives() {
        return lives;
    }

    public int getRunCount() {
        return runCount;
    }

    public long getLastRunTime() {
        return lastRunTime;
    }

    @Override
    public void start() {
        cancelled = false;
        final int current = ++generation;
        stale = inFlight;
        runCount = 0;
        fire(onStart);
        for (Life life : new ArrayList<>(lives)) {
            life.onLoopStart(this);
        }
        postDelayed(() -> tick(current), startDelay);
    }

    /** The state of the loop: dead when one life is dead, sleeping when one sleeps. */
    public Life.State state() {
        Life.State state = Life.State.STATE_ALIVE;
        for (Life life : new ArrayList<>(lives)) {
            Life.State each = life.nextState(this);
            if (each == Life.State.STATE_DEAD) {
                return each;
            } else if (each == Life.State.STATE_SLEEPING) {
                state = each;
            }
        }
        return state;
    }

    private void tick(int current) {
        if (isCancelled() || current != generation) {
            return;
        }
        Life.State state = state();
        if (state == Life.State.STATE_DEAD) {
            end();
        } else if (state == Life.State.STATE_SLEEPING) {
            postDelayed(() -> tick(current), interval);
        } else {
            runCount++;
            lastRunTime = SystemClock.uptimeMillis();
            inFlight++;
            runAsync(worker);
        }
    }

    @Override
    void finish(State outcome) {
        inFlight--;
        if (stale > 0) {
            stale--;
            return;
        }
        if (isCancelled()) {
            return;
        }
        if (state() == Life.State.STATE_DEAD) {
            end();
            return;
        }
        super.finish(outcome);
        if (looping && !outcome.isSuccess() && !isCancelled()) {
            final int current = generation;
            postDelayed(() -> tick(current), interval);
        } else {
            end();
        }
    }

    private void end() {
        super.cancel();
        for (Life life : new ArrayList<>(lives)) {
            life.onLoopStop(this);
        }
    }
}
