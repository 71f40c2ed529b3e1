package com.elveza.android.sdk.net.socket.connection;

import com.elveza.android.sdk.net.socket.EmSocketManager;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** Drops the quote connections so that the next requests connect again. */
public final class SocketConnectionHelper {

    private SocketConnectionHelper() {
    }

    public static void reconnect() {
        EmSocketManager.getInstance().restart(Nature.ServerType.values());
    }
}
