package com.elveza.android.gubainfo.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around a scrolling page: pulling down while the page is at its top moves the
 * content down (at half the finger's pace) and tells the {@link UserHomeRefreshListener} the
 * progress; let go past the trigger distance, it refreshes until {@link #refreshCompleted}.
 */
public class RefreshView extends FrameLayout {

    private static final float TRIGGER_DP = 80f;

    private UserHomeRefreshListener listener;
    private final int touchSlop;
    private final float trigger;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    private float progress;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(UserHomeRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The refresh ended: pulls are taken again. */
    public void refreshCompleted() {
        refreshing = false;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean contentAtTop() {
        View content = content();
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                    downY = ev.getY();
                    listener.onPreDrag();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pull(Math.max(0, (ev.getY() - downY) / 2f));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    /** The content pulled down by the distance (pixels). */
    void pull(float distance) {
        View content = content();
        if (content != null) {
            content.setTranslationY(distance);
        }
        progress = distance / trigger;
        listener.onUpdatePosition(progress);
    }

    /** The finger let go: a refresh past the trigger distance, the content back in place either way. */
    void release() {
        dragging = false;
        View content = content();
        if (content != null) {
            content.animate().translationY(0).setDuration(200).start();
        }
        if (progress >= 1f) {
            refreshing = true;
            listener.onUpdatePosition(0);
            listener.onRefresh();
        } else {
            listener.onCantRefresh();
        }
        progress = 0;
    }
}
