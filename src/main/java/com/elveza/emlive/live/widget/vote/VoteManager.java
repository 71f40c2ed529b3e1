/*
 * Posts a vote button into the given container after a delay in milliseconds, replacing whatever
 * views the container holds. onDestory cancels any delayed posts not yet run.
 */
package com.elveza.emlive.live.widget.vote;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Shows the vote button of a room's operation in its place, after a delay.
 */
public class VoteManager {

    private final Activity activity;
    private final ViewGroup container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShineButton.OnVoteClick listener;

    public VoteManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setVoteListener(ShineButton.OnVoteClick voteListener) {
        listener = voteListener;
    }

    /**
     * Each call posts another task, and each task clears the container first, so only one button
     * is shown at a time.
     */
    public void show(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                // The listener is read when the task runs, so a listener set during the delay is
                // still used.
                container.addView(new ShineButton(activity, listener));
            }
        }, delay);
    }

    /**
     * Removes every pending post on this handler, so no button appears after the room is gone.
     */
    public void onDestory() {
        handler.removeCallbacksAndMessages(null);
    }
}
