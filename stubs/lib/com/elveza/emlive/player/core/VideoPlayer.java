/*
 * Stand-in for the live player (a video decoder and renderer, not rebuilt): it decodes and draws
 * nothing, and lets the room's code run: a play address starts it and it reports its states to
 * the callback on the main thread, first frame (2003) then playing (2004); stop() ends that. An
 * empty address is refused, as the real player refuses it.
 */
package com.elveza.emlive.player.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.elveza.emlivesdkandroid.PlayerCallback;

public class VideoPlayer {

    public static final int EVT_FIRST_FRAME = 2003;
    public static final int EVT_PLAY_BEGIN = 2004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerCallback callback;
    private View videoView;
    private String url;
    private boolean playing;
    private int displayMode = 1;

    public VideoPlayer(Context context) {
    }

    public void setVideoView(View view) {
        this.videoView = view;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /** Starts playing the address (type 1: live stream); false when there is nothing to play. */
    public boolean startPlay(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        this.url = url;
        playing = true;
        report(EVT_FIRST_FRAME);
        report(EVT_PLAY_BEGIN);
        return true;
    }

    private void report(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing && callback != null) {
                    callback.onPlayerEvent(event, new Bundle());
                }
            }
        });
    }

    public void stop() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** The owner hands each event back; the stand-in keeps no decoder state to update. */
    public void handleEvent(int event, Bundle bundle) {
    }

    public void handleVideoSize(Bundle bundle) {
        if (videoView != null) {
            videoView.requestLayout();
        }
    }
}
