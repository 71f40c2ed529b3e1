/*
 * Shows news images in ImageViews. displayImage sets the placeholder, tags the view with the URL
 * and fetches the bytes on a new thread through the shared OkHttp client. It then decodes them and
 * posts either the bitmap or the failure image back to the main thread. The view's tag is the only
 * state shared between the calls, and it lets a reused view drop an answer for a URL it no longer
 * shows.
 */
package com.elveza.android.news.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.elveza.android.util.PrefsUtil;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows the news images: the placeholder first, then the picture fetched from its URL, or the
 * failure image when it can't be had.
 */
public class NewsImageLoader {

    /** The reader's setting: load images without being asked. */
    private static final String KEY_AUTO_LOAD = "news_image_auto_load";

    public static boolean isAutoLoad() {
        // true when the reader has never set it.
        return PrefsUtil.getBoolean(KEY_AUTO_LOAD, true);
    }

    public static void displayImage(final String url, final ImageView view, int loadingRes, final int failRes) {
        view.setImageResource(loadingRes);
        // The tag records which URL this view now waits for; the main-thread callback below
        // compares against it.
        view.setTag(url);
        // Only http and https URLs are fetched. A null or empty URL, or any other scheme, shows
        // the failure image at once, and no thread is started.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            view.setImageResource(failRes);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // try-with-resources closes the response. A non-successful status or a missing
                // body leaves bitmap null, and so do bytes that BitmapFactory can't decode. Each
                // of these shows the failure image.
                try (Response response = HttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                    // Any exception during the fetch, for example from the network or a malformed
                    // URL, also ends in the failure image.
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was given another URL in the meantime, this result is
                        // dropped so it can't cover the newer image.
                        if (url.equals(view.getTag())) {
                            if (result != null) {
                                view.setImageBitmap(result);
                            } else {
                                view.setImageResource(failRes);
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
