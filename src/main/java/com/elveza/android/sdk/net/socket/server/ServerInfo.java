package com.elveza.android.sdk.net.socket.server;

import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

/** A quote server of the server list: its name, kind, address and whether it is a fee (level-2) server. */
public class ServerInfo {

    public final String name;
    public final Nature.ServerType type;
    public final String host;
    public final int port;
    private final boolean fee;

    public ServerInfo(String name, Nature.ServerType type, String host, int port, boolean fee) {
        this.name = name;
        this.type = type;
        this.host = host;
        this.port = port;
        this.fee = fee;
    }

    public boolean isFee() {
        return fee;
    }

    @Override
    public String toString() {
        return name + "[" + type + " " + host + ":" + port + (fee ? " fee" : "") + "]";
    }
}
