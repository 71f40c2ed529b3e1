package com.elveza.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's broadcast that it came back to the foreground, and tells its callback.
 */
public class ResumeToForegroundReceiver extends BroadcastReceiver {

    public interface OnForegroundCallback {
        void onResumeToForeground();
    }

    private final OnForegroundCallback callback;

    public ResumeToForegroundReceiver(OnForegroundCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onResumeToForeground();
        }
    }
}
