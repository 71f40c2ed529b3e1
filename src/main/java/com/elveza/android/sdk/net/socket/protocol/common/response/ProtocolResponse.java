package com.elveza.android.sdk.net.socket.protocol.common.response;

import java.io.Serializable;
import java.util.Map;

/**
 * The header of a quote server's reply: its result code and message, whether it holds only what
 * changed since the request's last sequence (a pushed, incremental reply), whether it carries
 * data and whether the user has the quote right the request asked for.
 */
public class ProtocolResponse implements Serializable {

    public final int code;
    public final String message;
    private final boolean push;
    private final boolean empty;
    private final boolean right;

    public ProtocolResponse(int code, String message, boolean push, boolean empty, boolean right) {
        this.code = code;
        this.message = message;
        this.push = push;
        this.empty = empty;
        this.right = right;
    }

    /** The header of a decoded reply packet. */
    public static ProtocolResponse of(Map<String, Object> packet, boolean empty) {
        Object code = packet.get("$code");
        return new ProtocolResponse(code instanceof Number ? ((Number) code).intValue() : 0,
                (String) packet.get("$message"), Boolean.TRUE.equals(packet.get("$push")), empty,
                Boolean.TRUE.equals(packet.get("$right")));
    }

    public boolean isPush() {
        return push;
    }

    public boolean isIncrement() {
        return push;
    }

    public boolean isIncremental() {
        return push;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isReady() {
        return code == 0;
    }

    public boolean asBoolean() {
        return code == 0;
    }

    public boolean hasRight() {
        return right;
    }

    @Override
    public String toString() {
        return "ProtocolResponse[code=" + code + ", message=" + message + ", push=" + push + ", empty=" + empty + "]";
    }
}
