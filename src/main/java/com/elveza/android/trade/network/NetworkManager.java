/*
 * Sends trade packets to the server chosen by connectServers and hands replies back on the main
 * thread. send queues each packet on one background thread, so packets go out one at a time in the
 * order sent. post frames and POSTs each packet, and deliver routes the parsed reply or the
 * failure to the listener given with the packet, or else to the registered listeners. The server,
 * the DES key and the RSA key are shared state that clear wipes; after that, sends fail until
 * connectServers runs again.
 */
package com.elveza.android.trade.network;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.decode.RsaUtils;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the trade server. Packets go out one at a time, each as an HTTP POST of a
 * frame (short message type, int size, packet) to the connected server; the reply frame comes
 * back to the listener the packet was sent with (or, without one, to every registered listener
 * that accepts it) on the main thread.
 */
public class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();

    private final ServerConnector connector = new ServerConnector();
    /**
     * Copy-on-write, so a listener may register or unregister while deliver is going through the
     * list on the main thread.
     */
    private final List<TradeResponseListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One thread, so each packet's POST and reply finish before the next packet starts.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because send sets it on the caller's thread while other threads may read it through
     * getDesKey.
     */
    private volatile byte[] desKey;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public void addListener(TradeResponseListener listener) {
        // Adding the same listener twice is ignored, so it hears each reply once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TradeResponseListener listener) {
        listeners.remove(listener);
    }

    public void register(TradeResponseListener listener) {
        addListener(listener);
    }

    public void unregister(TradeResponseListener listener) {
        removeListener(listener);
    }

    /** Connects to the first server of the list that answers; runs on the calling thread. */
    public void connectServers(List<String> servers, ServerConnector.ServerChangeListener callback) {
        // Blocks while each server is probed in turn; the index is -1 when the list is null, empty
        // or no server answered.
        int index = connector.connect(servers);
        if (callback == null) {
            return;
        }
        if (index >= 0) {
            callback.onServerChanged(index);
        } else {
            callback.onServerFailed("no trade server reachable");
        }
    }

    public String getCurrentServer() {
        return connector.getCurrentServer();
    }

    public boolean isConnected() {
        return connector.getCurrentServer() != null;
    }

    public void sendRequest(TradeNetworkRequest request, boolean queued, TradeResponseListener listener) {
        send(request, queued, listener);
    }

    public void send(final TradeNetworkRequest request, boolean queued, final TradeResponseListener listener) {
        // Taken before queuing, so the key from an exchange is set as soon as send returns; a
        // request without a key leaves the last one in place.
        if (request.getDesKey() != null) {
            desKey = request.getDesKey();
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // A request's own url wins over the connected server; the chosen url is written
                // back so that accept checks and the error handler see where the packet went.
                String server = request.getUrl() != null ? request.getUrl() : connector.getCurrentServer();
                try {
                    if (server == null) {
                        throw new IOException("not connected to a trade server");
                    }
                    request.setUrl(server);
                    // Parsing sits inside the try, so a reply shorter than its header claims
                    // reaches the listener as an error rather than escaping the thread.
                    final TradeNetworkResponse response = new TradeNetworkResponse(post(server, request), request);
                    deliver(request, listener, response, null);
                } catch (Exception e) {
                    deliver(request, listener, null, e);
                }
            }
        });
    }

    private void deliver(final TradeNetworkRequest request, final TradeResponseListener listener,
                         final TradeNetworkResponse response, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A listener given with the packet is the only target, and even it must accept the
                // request before it is told.
                List<TradeResponseListener> targets = listener != null
                        ? java.util.Collections.singletonList(listener) : listeners;
                for (TradeResponseListener target : targets) {
                    if (!target.accept(request)) {
                        continue;
                    }
                    if (error == null) {
                        target.onResponse(response);
                    } else {
                        // A failure carries an HttpHandler holding only the url the packet was
                        // sent to.
                        HttpHandler handler = new HttpHandler(null);
                        handler.setUrl(request.getUrl());
                        target.onError(error, handler);
                    }
                }
            }
        });
    }

    private static byte[] post(String server, TradeNetworkRequest request) throws IOException {
        byte[] packet = request.getTradeRequest().toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        // Frame layout: message 97 with a 512-byte packet becomes 00 61, then 00 00 02 00, then
        // the 512 bytes, 518 in all.
        out.writeShort(request.getMsgType());
        out.writeInt(packet.length);
        out.write(packet);
        HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream body = connection.getOutputStream();
            body.write(frame.toByteArray());
            body.close();
            // Any status but 200 becomes an IOException, which send hands to the listener's
            // onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("trade server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Reads until the stream reports its end; the whole reply is held in memory before it
            // is parsed.
            for (int n; (n = in.read(chunk)) > 0; ) {
                reply.write(chunk, 0, n);
            }
            in.close();
            return reply.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** The DES key agreed with the server by the last key exchange. */
    public byte[] getDesKey() {
        return desKey;
    }

    /** Forgets the server and its keys; the next login connects and exchanges them again. */
    public void clear() {
        // Afterwards isConnected is false, and send fails with an IOException for any request
        // without its own url until connectServers runs again.
        connector.reset();
        desKey = null;
        RsaUtils.getInstance().setRsaPubKey(null);
    }

    public void disconnect() {
        clear();
    }
}
