package com.elveza.android.sdk.net.socket.protocol;

import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registers protocols by number, so that a packet can be decoded by the protocol it names. */
public final class ProtocolFactory {

    private static final Map<Short, Nature> protocols = new ConcurrentHashMap<>();

    private ProtocolFactory() {
    }

    public static Nature create(Nature protocol) {
        protocols.put(protocol.getId(), protocol);
        return protocol;
    }

    public static Nature get(short id) {
        return protocols.get(id);
    }
}
