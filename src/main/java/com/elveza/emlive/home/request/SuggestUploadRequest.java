/*
 * Holds a title and a numeric kind. On execute it posts them as a URL-encoded form body to the
 * given URL from a new thread.
 */
package com.elveza.emlive.home.request;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads a feedback or log entry (its title and kind) to the live service, in the background.
 */
public class SuggestUploadRequest {

    private final String title;
    private final int kind;

    public SuggestUploadRequest(String title, int kind) {
        this.title = title;
        this.kind = kind;
    }

    /**
     * Returns at once. The caller gets no result or failure notice, because the response is read
     * only to complete the request.
     */
    public void execute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // The title is URL-encoded, while kind is an int and needs no encoding;
                        // for example, title "a b" with kind 3 gives the body title=a+b&type=3.
                        byte[] body = ("title=" + URLEncoder.encode(title, "UTF-8") + "&type=" + kind).getBytes("UTF-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                        // Reading the response code completes the exchange; its value is not
                        // checked.
                        connection.getResponseCode();
                    } finally {
                        // Runs even when writing fails, releasing the connection before the
                        // IOException reaches the catch below.
                        connection.disconnect();
                    }
                } catch (java.io.IOException ignored) {
                    // A lost log entry is not reported.
                }
            }
        }, "suggest-upload").start();
    }
}
