/*
 * Stand-in for the social SDK's message helper (the SDK is not served): show(text) writes the text
 * to the device log and shows it as a short toast, with the context the SDK was started with.
 */
package com.elbbbird.android.socialsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(final String text) {
        Log.d("SocialSDK", String.valueOf(text));
        final android.content.Context context = com.elbbbird.android.socialsdk.SocialSDK.context();
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
