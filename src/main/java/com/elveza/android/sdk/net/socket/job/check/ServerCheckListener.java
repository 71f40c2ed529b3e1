package com.elveza.android.sdk.net.socket.job.check;

import com.elveza.android.sdk.net.socket.server.ServerConnection;

/** Checks the connection a request is about to go on; throwing aborts the request. */
public interface ServerCheckListener {
    void check(ServerConnection connection);
}
