/*
 * Covers a news page with a white, clickable layer holding a centred progress bar and a centred
 * message. setStatus picks which of them shows, or hides the whole cover once the page is done.
 * setFailureMsg swaps in a custom text and disables the cover. The constructor ends in the loading
 * state.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.news.R;

/**
 * The cover over a news page while it loads: {@link #STATUS_LOADING} shows progress,
 * {@link #STATUS_FAILED} a message to tap for a retry, {@link #STATUS_DONE} nothing (the page).
 */
public class NewsLoadingLayout extends FrameLayout {

    public static final int STATUS_LOADING = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_DONE = 2;

    private final ProgressBar progress;
    private final TextView message;
    private int status = STATUS_LOADING;

    public NewsLoadingLayout(Context context) {
        this(context, null);
    }

    public NewsLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.white));
        // Because the cover is clickable, it takes the taps meant for the page beneath it while it
        // shows.
        setClickable(true);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(getResources().getColor(R.color.news_read_text));
        message.setText(R.string.news_load_failed);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts with the progress bar shown and the message hidden.
        setStatus(STATUS_LOADING);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // A value outside the three constants leaves the cover shown but both of its children
        // hidden.
        setVisibility(status == STATUS_DONE ? GONE : VISIBLE);
        progress.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        message.setVisibility(status == STATUS_FAILED ? VISIBLE : GONE);
        // Enables the cover again after setFailureMsg disabled it; the message keeps whatever text
        // it was given last.
        if (status == STATUS_FAILED) {
            setClickable(true);
            setEnabled(true);
        }
    }

    /** Shows the message instead of the page, and no retry. */
    public void setFailureMsg(String msg) {
        status = STATUS_FAILED;
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        message.setVisibility(View.VISIBLE);
        message.setText(msg);
        setEnabled(false);
    }
}
