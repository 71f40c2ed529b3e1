package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * The body of a post's page, inside the page's scroll view: tells once per loaded page when it
 * has been laid out with its size, so that the page can show (and scroll to the replies).
 */
public class GubaArcicleWebView extends WebView {

    public interface OnMeasuredSizeCompleted {
        void completed(int width, int height);
    }

    private OnMeasuredSizeCompleted onMeasuredSizeCompleted;
    private View parentListview;
    private boolean loaded;

    public GubaArcicleWebView(Context context) {
        super(context);
    }

    public GubaArcicleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasuredSizeCompleted(OnMeasuredSizeCompleted listener) {
        this.onMeasuredSizeCompleted = listener;
    }

    /** The scroll view that holds the page; it scrolls the body, so the body does not scroll itself. */
    public void setParentListview(View parent) {
        this.parentListview = parent;
        setVerticalScrollBarEnabled(false);
    }

    public View getParentListview() {
        return parentListview;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        loaded = true;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (loaded && onMeasuredSizeCompleted != null) {
            loaded = false;
            onMeasuredSizeCompleted.completed(r - l, b - t);
        }
    }
}
