/*
 * Posts each toast to the main looper so it can be called from any thread. The text is fixed when
 * the method is called and shown later with the application context.
 */
package com.elveza.android.lib.tracking.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elveza.android.lib.tracking.TrackBuilder;

/**
 * Short messages of tracking, shown on the main thread from any thread.
 */
public class ToastUtils {

    public static void showToast(final int resId) {
        // The string resource is resolved on the calling thread, before the toast is posted.
        showMessage(TrackBuilder.getApplication().getString(resId));
    }

    public static void showMessage(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrackBuilder.getApplication(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
