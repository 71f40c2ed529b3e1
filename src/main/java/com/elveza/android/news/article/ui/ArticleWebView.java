package com.elveza.android.news.article.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebView;

/**
 * The web view of an article. A pinch is reported to its {@link OnScaleListener} as a step up
 * (1) or down (-1) of the font size, or 0 while it is too small to count. It also keeps the
 * article's content height and the scroll position to come back to.
 */
public class ArticleWebView extends WebView {

    public interface OnScaleListener {
        void onScaleStart();

        /** changedDirection: 1 larger, -1 smaller, 0 unchanged. */
        void onScaleEnd(int changedDirection);

        void onScaleChanged(int direction);
    }

    /** How far the fingers must spread (or close) for one step. */
    private static final float STEP = 1.25f;

    private final ScaleGestureDetector scaleDetector;
    private OnScaleListener scaleListener;
    private float scale = 1f;
    private float webContentHeight;
    private float targetPosition;

    public ArticleWebView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scale = 1f;
                if (scaleListener != null) {
                    scaleListener.onScaleStart();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale *= detector.getScaleFactor();
                int direction = direction();
                if (direction != 0) {
                    scale = 1f;
                }
                if (scaleListener != null) {
                    scaleListener.onScaleChanged(direction);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleListener != null) {
                    scaleListener.onScaleEnd(direction());
                }
            }
        });
    }

    private int direction() {
        return scale >= STEP ? 1 : scale <= 1 / STEP ? -1 : 0;
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.scaleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public float getWebContentHeight() {
        return webContentHeight;
    }

    public void setWebContentHeight(float webContentHeight) {
        this.webContentHeight = webContentHeight;
    }

    public float getTargetPosition() {
        return targetPosition;
    }

    public void setTargetPosition(float targetPosition) {
        this.targetPosition = targetPosition;
    }
}
