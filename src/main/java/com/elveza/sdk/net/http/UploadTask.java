/*
 * execute checks the inputs and builds a multipart form from params and the file. It then runs the
 * blocking OkHttp call on a new thread, and report hands every outcome to the main-thread Handler.
 * One UploadTask holds one fixed request, and each call to execute starts another upload.
 */
package com.elveza.sdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.network.connect.http.client.HttpClientProvider;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file, with form fields, as a multipart POST (the file's part named "file"); the
 * listener hears the start and the result (the answer's text) on the main thread.
 */
public class UploadTask {

    public interface UploadListener {
        void onPreExecute();

        void onResult(boolean success, String body);
    }

    private final String url;
    private final Map<String, Object> params;
    private final String filePath;
    private final UploadListener listener;
    /**
     * Created on the main looper when the task is built, so results reach the main thread
     * whichever thread builds the task.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadTask(String url, Map<String, Object> params, String filePath, UploadListener listener) {
        this.url = url;
        this.params = params;
        this.filePath = filePath;
        this.listener = listener;
    }

    public void execute() {
        // onPreExecute runs at once on the caller's thread, before any check, so even a rejected
        // upload sees onPreExecute and then onResult(false, ...).
        if (listener != null) {
            listener.onPreExecute();
        }
        final File file = filePath == null ? null : new File(filePath);
        // A null url, a null path, or a path that is not a regular file (a directory, say) fails
        // with the text "no file " plus the path.
        if (url == null || file == null || !file.isFile()) {
            report(false, "no file " + filePath);
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // String.valueOf turns a null value into the text "null".
                body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        final Request request;
        try {
            // OkHttp rejects a malformed url here with IllegalArgumentException, which is reported
            // as a failure carrying its message.
            request = new Request.Builder().url(url).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            report(false, e.getMessage());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response. A non-2xx answer still reports its body
                // text, with success false.
                try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
                    report(response.isSuccessful(), response.body() == null ? "" : response.body().string());
                } catch (IOException e) {
                    // A network failure reports the exception's message, which can be null.
                    report(false, e.getMessage());
                }
            }
        }, "upload").start();
    }

    private void report(final boolean success, final String body) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(success, body);
                }
            }
        });
    }
}
