/*
 * Fetches text over HTTP through HttpConnector's connection. It returns the body decoded as UTF-8
 * for a 200 answer, and null for a blank URL, any other status or any failure. The two-URL form
 * asks the backup only when the first call gives null.
 */
package com.elveza.android.util.http;

import com.elveza.android.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a text file over HTTP (GET): its text, or null when it could not be had.
 */
public final class HttpText {

    private HttpText() {
    }

    public static String get(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // Opening goes through HttpConnector. When the device is marked offline, this throws
            // an IOException at once, and the catch below turns it into null. Otherwise the
            // push-account header is added when one is set.
            conn = HttpConnector.openConnection(new URL(url));
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Only 200 counts; any other code, such as 204 or 404, is logged and gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w("HttpText", url + " answered " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Logger.w("HttpText", url + " failed: " + e);
            return null;
        } finally {
            // This runs on every path once a connection was opened, including the early null
            // return for a non-200 code.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The first of the URLs that answers. */
    public static String get(String url, String backupUrl) {
        String text = get(url);
        return text != null ? text : get(backupUrl);
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Each read's byte count goes to the buffer; the loop ends when read returns -1 at end of
        // stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
