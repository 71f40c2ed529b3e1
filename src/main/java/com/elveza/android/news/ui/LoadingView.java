/*
 * Covers a list with an image, a spinner and a tip text, stacked vertically. showLoading shows the
 * spinner and clears the tip, showTip hides the spinner and shows a text, and hideLoading hides
 * the whole view. A tap reloads only while reloading is on, a listener is set and the spinner is
 * not visible, so taps during a load do nothing.
 */
package com.elveza.android.news.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a list while it loads: a spinner with the loading image, or a tip (no data, a network
 * error) that reloads on a tap while reloading is on; hidden once the list has its data.
 */
public class LoadingView extends LinearLayout {

    public interface ReloadListener {
        void onReload();
    }

    private final ImageView image;
    private final ProgressBar progress;
    private final TextView tip;
    private ReloadListener reloadListener;
    /**
     * Starts true, and showLoading sets it back to true, so setOnReloadEnable(false) lasts only
     * until the next load.
     */
    private boolean reloadEnabled = true;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        progress = new ProgressBar(context);
        tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        addView(image);
        addView(progress);
        addView(tip);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner's visibility tells whether a load is running. After showTip it is
                // GONE and a tap reloads; after showLoading it is VISIBLE and taps are ignored.
                if (reloadEnabled && reloadListener != null && progress.getVisibility() != VISIBLE) {
                    reloadListener.onReload();
                }
            }
        });
    }

    public void setOnReloadListener(ReloadListener listener) {
        reloadListener = listener;
    }

    public void setOnReloadEnable(boolean enabled) {
        reloadEnabled = enabled;
    }

    public void setTipTextColor(int color) {
        tip.setTextColor(color);
    }

    /**
     * The size is taken in sp, so it follows the system text-size setting.
     */
    public void setTipTextSize(int sp) {
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setLoadingImgRes(int resId) {
        image.setImageResource(resId);
    }

    public void setLoadingImgVisibility(int visibility) {
        image.setVisibility(visibility);
    }

    public void showLoading() {
        reloadEnabled = true;
        progress.setVisibility(VISIBLE);
        // Clears an earlier tip so it doesn't stay under the spinner.
        tip.setText("");
        setVisibility(VISIBLE);
    }

    public void showTip(String text) {
        // showTip leaves reloadEnabled as it is, so a tip shown after reloading was turned off
        // does not reload on a tap.
        progress.setVisibility(GONE);
        tip.setText(text);
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // Only the container is hidden. The next showLoading or showTip sets the spinner and tip
        // again.
        setVisibility(GONE);
    }
}
