package com.elveza.android.display.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.display.R;

/**
 * Covers a page while its content loads: a progress circle while loading, a message when the
 * page is empty or failed (tapping it asks for a reload), nothing once the content is shown.
 */
public class DsyLoadingView extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView messageView;
    private ReloadCallbacks.OnReloadListener reloadListener;

    public DsyLoadingView(Context context) {
        this(context, null);
    }

    public DsyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        box.addView(progressBar);
        box.addView(messageView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageView.getVisibility() == VISIBLE && reloadListener != null) {
                    showLoading();
                    reloadListener.onReload();
                }
            }
        });
    }

    public void setOnReloadListener(ReloadCallbacks.OnReloadListener listener) {
        reloadListener = listener;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    public void show() {
        showLoading();
    }

    public void hideLoading() {
        hide();
    }

    public void showMessage(String message) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        messageView.setText(message);
    }

    /** The page has nothing to show: the picture above the text. */
    public void showEmpty(int drawableRes, String message) {
        showMessage(message);
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    public void showEmpty(String message) {
        showMessage(message);
    }

    public void showError() {
        showMessage(getContext().getString(R.string.dsy_tip_load_failed));
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The text shown, for tests and callers that check what the page says. */
    public CharSequence getMessage() {
        return messageView.getVisibility() == VISIBLE ? messageView.getText() : null;
    }
}
