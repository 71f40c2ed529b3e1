/*
 * Opens an okhttp WebSocket when it is constructed, parses each text frame as a JSON object and
 * routes it by its "type" to one listener method. It also reports the socket's life as connected,
 * disconnected, failed or broken. The okhttp callbacks set the volatile open flag, which isOpen()
 * reads and SocketUtils checks before sending. close(byUser) records whether the close was
 * deliberate, so a later failure is not reported as a broken link.
 */
package com.elveza.android.lib.tracking.network;

import com.elveza.android.lib.tracking.data.TrackDataEntity;
import com.elveza.android.lib.tracking.utils.JsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * The visual config socket (over okhttp's WebSocket). The server's messages are JSON
 * {"type": ..., "data": ..., "message": ...} and reach the listener: "Auth" asks for the validate
 * code, "Heartbeat" for a login, "Config" brings the tracked views and page names, "Reconnect" and
 * "Error" end the session with a message.
 */
public class WebSocketConnection {

    public interface WebSocketListener {
        void onConnected();

        void onDisconnected();

        /** the connection could not be made */
        void onFailed();

        void onAuthRequired();

        void onHeartbeat();

        /** an open connection broke */
        void onStatusChanged(int status);

        void onConfigReceived(TrackDataEntity entity);

        void onReconnectRequired(String message);

        void onErrorMessage(String message);
    }

    public static class WebSocketConnectionException extends Exception {
        public WebSocketConnectionException(String message) {
            super(message);
        }
    }

    private final WebSocket socket;
    private final WebSocketListener listener;
    private volatile boolean open;
    private volatile boolean closing;

    public WebSocketConnection(URI uri, WebSocketListener listener) throws WebSocketConnectionException {
        // Only ws and wss addresses are accepted; a null URI or any other scheme throws here
        // before any connecting starts.
        if (uri == null || !("ws".equals(uri.getScheme()) || "wss".equals(uri.getScheme()))) {
            throw new WebSocketConnectionException("not a socket address: " + uri);
        }
        // The listener is assigned before newWebSocket because the socket starts connecting at
        // once and its callbacks run on okhttp's threads.
        this.listener = listener;
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(uri.toString()).build(),
                new okhttp3.WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        open = true;
                        WebSocketConnection.this.listener.onConnected();
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        dispatch(text);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        // Answers the server's close frame with a normal close (1000) so the
                        // closing handshake completes and onClosed follows.
                        webSocket.close(1000, null);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        open = false;
                        WebSocketConnection.this.listener.onDisconnected();
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        // wasOpen tells a connect that never opened (onFailed) from a live link
                        // that dropped (onStatusChanged(0)). A drop after close(true) is reported
                        // to no one.
                        boolean wasOpen = open;
                        open = false;
                        if (!wasOpen) {
                            WebSocketConnection.this.listener.onFailed();
                        } else if (!closing) {
                            WebSocketConnection.this.listener.onStatusChanged(0);
                        }
                    }
                });
    }

    private void dispatch(String text) {
        JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            // Text that is not a JSON object is dropped without telling the listener.
            return;
        }
        // A missing "type" gives "", which falls to the default branch and is ignored. A missing
        // "message" gives "" to the Reconnect and Error callbacks.
        String type = message.has("type") ? message.get("type").getAsString() : "";
        String note = message.has("message") ? message.get("message").getAsString() : "";
        JsonElement data = message.get("data");
        switch (type) {
            case "Auth":
                listener.onAuthRequired();
                break;
            case "Heartbeat":
                listener.onHeartbeat();
                break;
            case "Config":
                // Config with no data, or with data that gson can't map (JsonUtils then returns
                // null), reaches the listener as null.
                listener.onConfigReceived(data == null ? null : JsonUtils.fromJson(data.toString(), TrackDataEntity.class));
                break;
            case "Reconnect":
                listener.onReconnectRequired(note);
                break;
            case "Error":
                listener.onErrorMessage(note);
                break;
            default:
                break;
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void send(String message) {
        socket.send(message);
    }

    /** @param byUser closed on purpose: the listener is not told of a broken connection */
    public void close(boolean byUser) {
        // Set before the socket is closed so that onFailure checks it. close(false) still lets a
        // broken link reach onStatusChanged.
        closing = byUser;
        socket.close(1000, null);
    }
}
