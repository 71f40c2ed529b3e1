package com.elveza.android.speedmeasure.net;

import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.elveza.android.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts speed measurement data (JSON) and keeps the answer in a file; the callback gets the
 * answer read as its type. A failed post is tried once more when the callback wants it.
 */
public final class HttpUploader {

    /** The outcome of an upload; T is the type the answer is read as. */
    public interface UploadCallback<T> {
        void onFailure(Request request, File file, Exception e);

        boolean shouldRetry();

        void onSuccess(T response);

        void onError(Exception e);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private HttpUploader() {
    }

    /** Posts the data (on the calling thread) and tells the callback. */
    public static <T> void upload(String url, byte[] data, File responseFile, UploadCallback<T> callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, data)).build();
        IOException failure = null;
        for (int attempt = 0; attempt < (callback.shouldRetry() ? 2 : 1); attempt++) {
            try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("answer " + response.code());
                }
                byte[] body = response.body().bytes();
                save(responseFile, body);
                T answer;
                try {
                    answer = JsonUtil.fromJson(new String(body, "UTF-8"), answerType(callback));
                } catch (RuntimeException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(answer);
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        callback.onFailure(request, responseFile, failure);
    }

    /** The T of the callback's class. */
    static Type answerType(UploadCallback<?> callback) {
        for (Type type : callback.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == UploadCallback.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }

    private static void save(File file, byte[] body) throws IOException {
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
    }
}
