package com.elveza.android.network.connect;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

/**
 * One request that the app started: its id, with which the events of its result are tagged, and
 * the HTTP call that runs it.
 */
public class HttpRequest {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    public final int requestId = nextId.getAndIncrement();

    private Call<?> call;

    public void setCall(Call<?> call) {
        this.call = call;
    }
}
