package com.elveza.android.sdk.net.socket.job;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.sdk.net.socket.job.check.ServerCheckListener;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/**
 * Builds a {@link SocketJob}: {@code create(protocol, name).request(bundle).onSuccess(cb)
 * .bindTo(screen).asLoop().build().start()}. The callers name the same step in several ways;
 * each name below does what its group's first one does.
 */
public class SocketJobBuilder {

    private final SocketJob job;

    private SocketJobBuilder(Nature protocol, String name) {
        job = new SocketJob(protocol, name);
    }

    public static SocketJobBuilder create(Nature protocol, String name) {
        return new SocketJobBuilder(protocol, name);
    }

    /** The request's fields. */
    public SocketJobBuilder request(DataBundle request) {
        job.request = request == null ? new DataBundle() : request;
        return this;
    }

    public SocketJobBuilder withParams(DataBundle request) {
        return request(request);
    }

    public SocketJobBuilder withRequestData(DataBundle request) {
        return request(request);
    }

    public SocketJobBuilder withRequest(DataBundle request) {
        return request(request);
    }

    public SocketJobBuilder withData(DataBundle request) {
        return request(request);
    }

    public SocketJobBuilder setRequest(DataBundle request) {
        return request(request);
    }

    public SocketJobBuilder params(DataBundle request) {
        return request(request);
    }

    /** Called with the job after each reply. */
    public SocketJobBuilder onSuccess(JobCallback callback) {
        job.onSuccess(callback);
        return this;
    }

    public SocketJobBuilder callback(JobCallback callback) {
        return onSuccess(callback);
    }

    public SocketJobBuilder withCallback(JobCallback callback) {
        return onSuccess(callback);
    }

    public SocketJobBuilder setCallback(JobCallback callback) {
        return onSuccess(callback);
    }

    /** Called when the server can't be reached or refuses the request. */
    public SocketJobBuilder onFailure(JobCallback callback) {
        job.onFailure(callback);
        return this;
    }

    public SocketJobBuilder onFail(JobCallback callback) {
        return onFailure(callback);
    }

    public SocketJobBuilder onError(JobCallback callback) {
        return onFailure(callback);
    }

    public SocketJobBuilder onFinish(JobCallback callback) {
        job.onFinish(callback);
        return this;
    }

    /** Brings the request up to date before each send. */
    public SocketJobBuilder updater(SocketJob.RequestUpdater updater) {
        job.updater = updater;
        return this;
    }

    public SocketJobBuilder onModify(JobKeys.Modifier modifier) {
        job.modifier = modifier;
        return this;
    }

    public SocketJobBuilder check(ServerCheckListener check) {
        job.check = check;
        return this;
    }

    /** Binds the job to a screen (activity, fragment) or a life: it stops with it. */
    public SocketJobBuilder bindTo(Object owner) {
        job.bindTo(owner);
        return this;
    }

    public SocketJobBuilder owner(Object owner) {
        return bindTo(owner);
    }

    public SocketJobBuilder withOwner(Object owner) {
        return bindTo(owner);
    }

    public SocketJobBuilder setOwner(Object owner) {
        return bindTo(owner);
    }

    public SocketJobBuilder attachTo(Object owner) {
        return bindTo(owner);
    }

    public SocketJobBuilder attach(Object owner) {
        return bindTo(owner);
    }

    public SocketJobBuilder bindFragment(Object owner) {
        return bindTo(owner);
    }

    public SocketJobBuilder bindLifecycle(Object owner) {
        return bindTo(owner);
    }

    public SocketJobBuilder binder(Object binder) {
        return bindTo(binder);
    }

    public SocketJobBuilder withBinder(Object binder) {
        return bindTo(binder);
    }

    public SocketJobBuilder setBinder(Object binder) {
        return bindTo(binder);
    }

    public SocketJobBuilder tag(Object owner) {
        job.setTag(owner);
        return bindTo(owner);
    }

    /** Adds a life that the loop must have to go on. */
    public SocketJobBuilder lives(LoopJob.Life life) {
        job.lives(life);
        return this;
    }

    public SocketJobBuilder life(LoopJob.Life life) {
        return lives(life);
    }

    public SocketJobBuilder withLife(LoopJob.Life life) {
        return lives(life);
    }

    /** Makes the job a loop, paced by the given life (by default every three seconds). */
    public SocketJobBuilder loop(LoopJob.Life pace) {
        job.loop(true);
        return lives(pace);
    }

    public SocketJobBuilder loop() {
        return loop(LoopJob.DEFAULT_LOOP);
    }

    public SocketJobBuilder asLoop() {
        return loop();
    }

    public SocketJobBuilder keepAlive() {
        return loop();
    }

    public SocketJobBuilder repeat() {
        return loop();
    }

    public SocketJobBuilder repeat(LoopJob.Life pace) {
        return loop(pace);
    }

    public SocketJobBuilder withLoop(LoopJob.Life pace) {
        return loop(pace);
    }

    public SocketJobBuilder loopMode(LoopJob.Life pace) {
        return loop(pace);
    }

    public SocketJobBuilder withOption(LoopJob.Life pace) {
        return loop(pace);
    }

    public SocketJobBuilder setOption(LoopJob.Life pace) {
        return loop(pace);
    }

    /** The server and retries of the request. */
    public SocketJobBuilder options(JobOptions options) {
        job.withOption(options);
        return this;
    }

    public SocketJobBuilder withOption(JobOptions options) {
        return options(options);
    }

    public SocketJobBuilder withOptions(JobOptions options) {
        return options(options);
    }

    public SocketJobBuilder setOptions(JobOptions options) {
        return options(options);
    }

    public SocketJobBuilder setOption(JobOptions options) {
        return options(options);
    }

    public SocketJobBuilder server(JobOptions options) {
        return options(options);
    }

    /** Keeps the defaults of a new job ({@link JobOptions#DEFAULT}) for what was not set. */
    public SocketJobBuilder withDefaults() {
        return this;
    }

    public SocketJobBuilder prepare() {
        job.prepare();
        return this;
    }

    public SocketJobBuilder toJobBuilder() {
        return this;
    }

    public SocketJob build() {
        return job;
    }

    /** Builds and starts the job. */
    public SocketJob submit() {
        return job.submit();
    }
}
