package com.elveza.android.lib.job.jobs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.JobCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A unit of work: {@link #doWork()} runs on a worker thread, then the callbacks run on the main
 * thread, those of success for {@link State#success()} and {@link State#done()}, those of
 * failure for {@link State#failure()} or an exception. {@link #toLoop()} repeats it.
 */
public class Job {

    /** The outcome of one run. */
    public static final class State {
        private static final State DONE = new State(0);
        private static final State SUCCESS = new State(1);
        private static final State FAILURE = new State(2);

        private final int kind;

        private State(int kind) {
            this.kind = kind;
        }

        /** The run is over; a loop goes on. */
        public static State done() {
            return DONE;
        }

        /** The goal is reached; a loop ends. */
        public static State success() {
            return SUCCESS;
        }

        /** The run failed; a loop tries again. */
        public static State failure() {
            return FAILURE;
        }

        public boolean isSuccess() {
            return this == SUCCESS;
        }

        public boolean isFailure() {
            return this == FAILURE;
        }
    }

    static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "job-worker");
        t.setDaemon(true);
        return t;
    });

    private String name;
    private Object tag;
    final List<JobCallback> onStart = new ArrayList<>();
    private final List<JobCallback> onSuccess = new ArrayList<>();
    private final List<JobCallback> onFailure = new ArrayList<>();
    private final List<JobCallback> onFinish = new ArrayList<>();
    protected volatile DataBundle result;
    volatile boolean cancelled;

    public Job() {
    }

    public Job(String name) {
        this.name = name;
    }

    /** The work of one run, on a worker thread. */
    protected State doWork() {
        return execute();
    }

    protected State execute() {
        return checkState();
    }

    /** The check of a job whose work is a test. */
    protected State checkState() {
        return State.done();
    }

    public Job setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Job setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Job onStart(JobCallback callback) {
        onStart.add(callback);
        return this;
    }

    public Job onSuccess(JobCallback callback) {
        onSuccess.add(callback);
        return this;
    }

    public Job onFailure(JobCallback callback) {
        onFailure.add(callback);
        return this;
    }

    public Job onFinish(JobCallback callback) {
        onFinish.add(callback);
        return this;
    }

    /** The result of the last run. */
    public DataBundle getResponse() {
        return result;
    }

    public DataBundle getResult() {
        return result;
    }

    public DataBundle getData() {
        return result;
    }

    public DataBundle getBundle() {
        return result;
    }

    public DataBundle getResponseData() {
        return result;
    }

    /** Runs the job once, as a worker's task. */
    public void start() {
        cancelled = false;
        fire(onStart);
        runAsync(this);
    }

    public void cancel() {
        cancelled = true;
    }

    public void stop() {
        cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public LoopJob toLoop() {
        return new LoopJob(this);
    }

    public LoopJob toLoopJob() {
        return toLoop();
    }

    /** Runs the work of {@code worker} on a worker thread, then {@link #finish} on the main thread. */
    void runAsync(final Job worker) {
        WORKERS.execute(() -> {
            State state;
            try {
                state = worker.doWork();
            } catch (RuntimeException e) {
                Log.w("Job", name + " failed", e);
                state = State.failure();
            }
            if (worker != this) {
                result = worker.result;
            }
            final State outcome = state;
            post(() -> finish(outcome));
        });
    }

    /** On the main thread, after a run: the callbacks of its outcome. */
    void finish(State state) {
        if (cancelled) {
            return;
        }
        fire(state.isFailure() ? onFailure : onSuccess);
        fire(onFinish);
    }

    void fire(List<JobCallback> callbacks) {
        for (JobCallback callback : new ArrayList<>(callbacks)) {
            if (cancelled) {
                return;
            }
            callback.run(this);
        }
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void postDelayed(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
