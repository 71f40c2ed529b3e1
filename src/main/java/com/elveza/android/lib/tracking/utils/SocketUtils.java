package com.elveza.android.lib.tracking.utils;

import com.elveza.android.lib.tracking.TrackConfig2;
import com.elveza.android.lib.tracking.network.WebSocketConnection;

import java.util.HashMap;

/**
 * The messages of the visual config socket: {"type": ..., "data": ...}.
 */
public class SocketUtils {

    public static String buildMessage(String type, Object data) {
        HashMap<String, Object> message = new HashMap<>();
        message.put("type", type);
        message.put("data", data);
        return JsonUtils.toJson(message);
    }

    /** answers the server's heartbeat with the app's key and secret */
    public static void login(WebSocketConnection connection, String secret) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("appKey", TrackConfig2.appKey);
        data.put("secret", secret);
        send(connection, buildMessage("Login", data));
    }

    /** the code that the user read off the config page, asked for by the server */
    public static void sendValidateCode(WebSocketConnection connection, String validateCode) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("appKey", TrackConfig2.appKey);
        data.put("validateCode", validateCode);
        send(connection, buildMessage("Validate", data));
    }

    private static void send(WebSocketConnection connection, String message) {
        if (connection != null && connection.isOpen()) {
            connection.send(message);
        }
    }
}
