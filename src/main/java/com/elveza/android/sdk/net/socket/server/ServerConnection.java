/*
 * Holds one TCP connection and pairs each request with its reply by sequence number. connect opens
 * the socket and starts a reader thread, so it must run before request, which writes to the stream
 * that connect creates. request registers a latch and a reply slot in pending, then waits. The
 * reader takes the slot of each incoming $seq, fills it and releases the latch; a packet with no
 * slot is decoded if its protocol is known, and is only logged. close releases all waiters with
 * empty slots, so they fail at once.
 */
package com.elveza.android.sdk.net.socket.server;

import android.util.Log;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.parser.ParserUtil;
import com.elveza.android.sdk.net.socket.EmSocketManager;
import com.elveza.android.sdk.net.socket.protocol.ProtocolFactory;
import com.elveza.android.sdk.net.socket.protocol.common.response.ProtocolResponse;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One TCP connection to a quote server. Requests go out as packets of {@link ParserUtil}'s format,
 * {@code {$protocol, $seq, fields...}}; replies come back as {@code {$protocol, $seq, $code,
 * $message, $push, $right, $body}}, where {@code $body} holds the encoded fields. A reader thread
 * hands each reply to the request of its sequence; a packet of sequence 0 is a push.
 */
public class ServerConnection {

    private final ServerInfo serverInfo;
    private final Socket socket = new Socket();
    private DataOutputStream out;
    /**
     * Each entry is a two-slot array: slot 0 is the CountDownLatch the requester waits on, and
     * slot 1 is the reply packet the reader stores, or null when close released it.
     */
    private final Map<Integer, Object[]> pending = new ConcurrentHashMap<>();
    /**
     * It is changed only inside request's synchronized block, so sequences start at 1 and each
     * request gets a distinct one.
     */
    private int sequence;
    private volatile boolean closed;
    private volatile boolean valid = true;

    public ServerConnection(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void connect(int timeout) throws IOException {
        socket.connect(new InetSocketAddress(serverInfo.host, serverInfo.port), timeout);
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        // The reader runs as a daemon so it does not keep the JVM alive; its name carries the
        // server's name for logs.
        Thread reader = new Thread(() -> read(in), "quote-" + serverInfo.name);
        reader.setDaemon(true);
        reader.start();
        EmSocketManager.logOf(serverInfo.type).append("connected " + serverInfo.host + ":" + serverInfo.port);
    }

    private void read(DataInputStream in) {
        try {
            while (!closed) {
                Map<String, Object> packet = ParserUtil.readPacket(in);
                // The entry is removed, not just read, so a reply is delivered at most once; a
                // reply that comes after a timeout finds no slot and takes the push branch.
                Object[] waiting = pending.remove(((Number) packet.get("$seq")).intValue());
                if (waiting != null) {
                    waiting[1] = packet;
                    ((CountDownLatch) waiting[0]).countDown();
                } else {
                    // A protocol unknown to ProtocolFactory leaves the raw packet in the log; a
                    // known one is decoded with its header's empty flag set to false.
                    Nature protocol = ProtocolFactory.get(((Number) packet.get("$protocol")).shortValue());
                    Log.i("ServerConnection", "push from " + serverInfo + ": " + (protocol == null ? packet
                            : protocol.decode(ProtocolResponse.of(packet, false), (byte[]) packet.get("$body"))));
                }
            }
        } catch (IOException e) {
            // An IOException after close is the normal end of the loop once the socket is shut, so
            // only a loss while the connection is open is logged.
            if (!closed) {
                Log.w("ServerConnection", serverInfo + " lost: " + e);
            }
        } finally {
            close();
        }
    }

    /** Sends a request and waits for its reply: the decoded fields with the header. */
    public DataBundle request(Nature protocol, DataBundle request, long timeout) throws IOException {
        Map<String, Object> packet = new LinkedHashMap<>(request.asMap());
        Object[] waiting = {new CountDownLatch(1), null};
        int seq;
        // Numbering, registering in pending and writing all happen under one lock, so packets go
        // out in sequence order and the slot exists before any reply can arrive.
        synchronized (this) {
            if (closed) {
                throw new IOException("connection closed: " + serverInfo);
            }
            seq = ++sequence;
            packet.put("$protocol", protocol.getId());
            packet.put("$seq", seq);
            pending.put(seq, waiting);
            ParserUtil.writePacket(out, packet);
        }
        try {
            if (!((CountDownLatch) waiting[0]).await(timeout, TimeUnit.MILLISECONDS)) {
                pending.remove(seq);
                throw new IOException("no reply to " + protocol + " in " + timeout + " ms");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // A released latch with an empty slot means close ran before a reply came, for example
        // when the socket dropped during the wait.
        if (waiting[1] == null) {
            throw new IOException("connection closed: " + serverInfo);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> reply = (Map<String, Object>) waiting[1];
        byte[] body = (byte[]) reply.get("$body");
        // The header is marked empty when there is no body or the body decodes to no fields;
        // protocol.decode then reads the fields from the same bytes.
        boolean empty = body == null || ParserUtil.decode(body).isEmpty();
        return protocol.decode(ProtocolResponse.of(reply, empty), body);
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isValid() {
        return valid && !closed;
    }

    public void markValid() {
        valid = true;
    }

    /** Marks the connection unusable and closes it; the next request opens a new one. */
    public void invalidate() {
        valid = false;
        close();
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        // Counting down every latch wakes all waiting requests with slot 1 still null, which
        // request turns into a closed-connection error.
        for (Object[] waiting : pending.values()) {
            ((CountDownLatch) waiting[0]).countDown();
        }
        pending.clear();
        EmSocketManager.logOf(serverInfo.type).append("closed " + serverInfo.host + ":" + serverInfo.port);
    }

    @Override
    public String toString() {
        return "ServerConnection" + serverInfo + (valid ? "" : " invalid");
    }
}
