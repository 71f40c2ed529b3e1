package com.elveza.emlive.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * What covers a room's video until it plays: "loading", the slow-loading tip after ten seconds,
 * or the trailer text of a broadcast that has not begun. The anchor's picture behind it is a
 * plain dark colour (nothing is fetched).
 */
public class PlayLoadingView extends FrameLayout {

    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String tooSlowText;

    public PlayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoadingView() {
        setVisibility(VISIBLE);
        textView.setText("加载中...");
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tooSlowText != null) {
                    textView.setText(tooSlowText);
                }
            }
        }, 10000);
    }

    public void setLoadingTooSlowView(String text) {
        tooSlowText = text;
    }

    /** The anchor's picture behind the cover: nothing is fetched, the cover keeps its colour. */
    public void setBlurBackground(String url) {
    }

    public void showTrailer(String message) {
        handler.removeCallbacksAndMessages(null);
        setVisibility(VISIBLE);
        textView.setText(message);
    }

    public void dismissTrailer() {
        hideLoading();
    }

    public void hideLoading() {
        handler.removeCallbacksAndMessages(null);
        setVisibility(GONE);
    }
}
