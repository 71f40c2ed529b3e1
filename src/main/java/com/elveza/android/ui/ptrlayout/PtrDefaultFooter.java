/*
 * Lays out a small spinner and a grey message in a centred row at least 44 dp high, and records
 * which state it last showed. FooterManager drives it through the callback methods.
 * onFooterLoading shows the spinner, while the message and end calls hide it and show the given
 * text. A hint call behaves exactly like a message call.
 */
package com.elveza.android.ui.ptrlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.ui.ptrlayout.base.PtrFooterCallback;

/**
 * The default load-more footer of a list: a spinner while loading, else a message.
 */
public class PtrDefaultFooter extends LinearLayout implements PtrFooterCallback {

    /**
     * RESET is only the starting value; none of the callbacks sets it again.
     */
    public enum FooterStatus {
        RESET, LOADING, LOAD_MORE, NO_MORE
    }

    private final ProgressBar progressBar;
    private final TextView messageView;
    private FooterStatus footerStatus = FooterStatus.RESET;

    public PtrDefaultFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 44 dp converted to pixels for the current display density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        messageView = new TextView(context);
        messageView.setTextColor(Color.GRAY);
        addView(progressBar);
        addView(messageView);
        // The spinner starts hidden, so a new footer shows an empty row until a callback fills it.
        progressBar.setVisibility(GONE);
    }

    public FooterStatus getFooterStatus() {
        return footerStatus;
    }

    @Override
    public void onFooterLoading() {
        footerStatus = FooterStatus.LOADING;
        progressBar.setVisibility(VISIBLE);
        messageView.setText("正在加载...");
        // Tapping is turned off while loading and at the end. The message state leaves the
        // clickable flag as it was.
        setClickable(false);
    }

    @Override
    public void onFooterMessage(String msg) {
        footerStatus = FooterStatus.LOAD_MORE;
        progressBar.setVisibility(GONE);
        messageView.setText(msg);
    }

    @Override
    public void onFooterHint(String msg) {
        onFooterMessage(msg);
    }

    @Override
    public void onFooterEnd(String msg) {
        footerStatus = FooterStatus.NO_MORE;
        progressBar.setVisibility(GONE);
        messageView.setText(msg);
        setClickable(false);
    }

    @Override
    public void setOnRetryClickListener(OnClickListener listener) {
        // Android's setOnClickListener also makes the view clickable, so after this only a later
        // loading or end call turns tapping off again.
        setOnClickListener(listener);
    }
}
