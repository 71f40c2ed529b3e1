/*
 * Stand-in for the social SDK's message helper (the SDK is not served): a(text) writes the text
 * to the device log and shows it as a short toast, with the context the SDK was started with.
 */
package com.elbbbird.android.socialsdk.b;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public final class b_2 {

    private b_2() {
    }

    public static void a(final String text) {
        Log.d("SocialSDK", String.valueOf(text));
        final android.content.Context context = com.elbbbird.android.socialsdk.a_2.context();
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
