package com.elveza.android.util.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's plain HTTP connections: each carries the device's push account as a header, and
 * whether the device is connected is kept up to date from the connectivity broadcasts.
 */
public class HttpConnector {

    /** Whether the device has a network connection (updated on each connectivity change). */
    public static volatile boolean connected = true;
    /** The device's push account, sent with each request. */
    public static volatile String pushAccount = "";

    protected HttpConnector() {
    }

    public static HttpURLConnection openConnection(URL url) throws IOException {
        if (!connected) {
            throw new IOException("no network connection");
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (pushAccount != null && !pushAccount.isEmpty()) {
            connection.setRequestProperty("PushAccount", pushAccount);
        }
        return connection;
    }
}
