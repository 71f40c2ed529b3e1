/*
 * Builds a full-size cover whose centred column holds a spinner above a grey message, and switches
 * what it shows by the single integer passed to setStatus. The constructor ends with setStatus(0),
 * so a newly inflated cover is visible with its spinner running.
 */
package com.elveza.android.ui.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a page while its content loads: status 0 shows the progress, 1 shows that loading
 * failed (a tap may retry), 2 hides the cover.
 */
public class EmLoadingLayout extends FrameLayout {

    private final ProgressBar progress;
    private final TextView message;
    /**
     * Last value given to setStatus. A value other than 0, 1 or 2 leaves the cover visible, with
     * the spinner hidden and the loading text shown.
     */
    private int status;

    public EmLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setTextColor(0xff999999);
        box.addView(progress);
        box.addView(message);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setStatus(0);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // Status 2 makes the whole layout GONE, which hides its children too, so the child
        // settings below only show for 0 and 1.
        setVisibility(status == 2 ? GONE : VISIBLE);
        progress.setVisibility(status == 0 ? VISIBLE : GONE);
        // The message is set for every status, so status 0 shows the spinner together with the
        // loading text.
        message.setText(status == 1 ? "加载失败，点击重试" : "正在加载...");
    }
}
