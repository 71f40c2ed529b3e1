package com.elveza.android.sdk.net.socket.job;

import android.util.Log;

import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.sdk.net.socket.EmSocketManager;
import com.elveza.android.sdk.net.socket.job.check.ServerCheckListener;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.sdk.net.socket.server.ServerConnection;

import java.io.IOException;

/**
 * A request of a quote protocol to its server. Each run sends the request, as it was when the job
 * started and as its updater and modifier then bring it up to date, and waits for the reply, whose bundle holds the
 * protocol's fields, the header ({@link ResponseFieldKeys#RESPONSE}), the request that was sent
 * ({@link JobKeys#REQUEST}) and the fields alone ({@link JobKeys#RESPONSE_BODY}). A job built as
 * a loop sends it again while its lives allow; otherwise it is sent once.
 */
public class SocketJob extends LoopJob {

    /** Brings a loop's request up to date before each time it is sent. */
    public interface RequestUpdater {
        void update(DataBundle data);
    }

    /** The reply's own fields. */
    public static final ContextKey<DataBundle> RESPONSE_HEADER = JobKeys.RESPONSE_BODY;

    static final long TIMEOUT = 10000;

    private final Nature protocol;
    DataBundle request = new DataBundle();
    JobOptions options = JobOptions.DEFAULT;
    RequestUpdater updater;
    JobKeys.Modifier modifier;
    ServerCheckListener check;

    public SocketJob(Nature protocol, String name) {
        super(name);
        this.protocol = protocol;
        setLooping(false);
    }

    public Nature getProtocol() {
        return protocol;
    }

    public DataBundle getRequest() {
        return request;
    }

    void loop(boolean looping) {
        setLooping(looping);
    }

    /** Starts the job with the request as it is now: later changes of the caller's bundle don't reach it. */
    @Override
    public void start() {
        request = request.clone();
        super.start();
    }

    @Override
    protected State doWork() {
        if (updater != null) {
            updater.update(request);
        }
        if (modifier != null) {
            modifier.modify(request);
        }
        Nature.ServerType type = options.server != null ? options.server : protocol.getServerType();
        IOException failure = null;
        for (int attempt = 0; attempt <= options.retries; attempt++) {
            try {
                ServerConnection connection = EmSocketManager.getInstance().openConnection(type);
                if (check != null) {
                    check.check(connection);
                }
                DataBundle body = connection.request(protocol, request, TIMEOUT);
                DataBundle reply = body.clone();
                reply.put(JobKeys.REQUEST, request.clone());
                reply.put(JobKeys.RESPONSE_BODY, body);
                result = reply;
                return reply.get(ResponseFieldKeys.RESPONSE).code == 0 ? State.done() : State.failure();
            } catch (IOException e) {
                failure = e;
            }
        }
        Log.w("SocketJob", getName() + " " + protocol + ": " + failure);
        result = null;
        return State.failure();
    }

    public SocketJob bindTo(Object owner) {
        lives(ActivityBinder.of(owner));
        return this;
    }

    public SocketJob bindLifecycle(Object owner) {
        return bindTo(owner);
    }

    public SocketJob bindActivity(Object binder) {
        return bindTo(binder);
    }

    public SocketJob withLifecycle(Object binder) {
        return bindTo(binder);
    }

    public SocketJob withOption(JobOptions options) {
        this.options = options;
        if (options.loop != null) {
            setLooping(true);
            lives(options.loop);
        }
        return this;
    }

    public SocketJob withOptions(JobOptions options) {
        return withOption(options);
    }

    public SocketJob setOptions(JobOptions options) {
        return withOption(options);
    }

    /** Clears the last result before the job is started again. */
    public SocketJob prepare() {
        result = null;
        return this;
    }

    public SocketJob toJob() {
        return this;
    }

    public SocketJob commit() {
        return this;
    }

    /** Starts the job (its work is {@link #doWork()}). */
    @Override
    public State execute() {
        start();
        return State.done();
    }

    public SocketJob submit() {
        start();
        return this;
    }
}
