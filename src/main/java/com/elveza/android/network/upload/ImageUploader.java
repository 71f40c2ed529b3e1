/*
 * Sends a multipart form POST of the given fields plus the bytes as a JPEG part named pic, over
 * the shared OkHttp client, and returns the answer's body text.
 */
package com.elveza.android.network.upload;

import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.elveza.android.util.NumberFormatUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Uploads a picture (with form fields) to an upload address, blocking; gives the answer's text. */
public final class ImageUploader {

    private ImageUploader() {
    }

    public static String upload(String url, Map<String, String> fields, byte[] picture) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        body.addFormDataPart("pic", "pic.jpg", RequestBody.create(MediaType.parse("image/jpeg"), picture));
        Request request = new Request.Builder().url(NumberFormatUtil.formatUrl(url)).post(body.build()).build();
        // execute blocks the calling thread, so this must run off Android's main thread. Any
        // status code still yields the body, and the response is closed on return.
        try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
            return response.body() == null ? null : response.body().string();
        }
    }
}
