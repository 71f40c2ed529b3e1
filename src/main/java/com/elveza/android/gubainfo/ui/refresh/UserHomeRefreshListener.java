package com.elveza.android.gubainfo.ui.refresh;

import android.view.View;

/**
 * What a user's home page does while its head is pulled down: the head's background grows with
 * the pull and comes back when it is let go. The page decides what a refresh is ({@link #onRefresh}).
 */
public abstract class UserHomeRefreshListener {

    private final View headBackground;
    private final View headContainer;
    private final View scrollContainer;

    /** The head's background (grown with the pull), the head and the content below it (may be null). */
    public UserHomeRefreshListener(View headBackground, View headContainer, View scrollContainer) {
        this.headBackground = headBackground;
        this.headContainer = headContainer;
        this.scrollContainer = scrollContainer;
    }

    /** The pull went past the point of refreshing and was let go. */
    public abstract void onRefresh();

    /** A pull starts. */
    public void onPreDrag() {
    }

    /** The pull's progress: 0 at rest, 1 at the point of refreshing (more beyond it). */
    public void onUpdatePosition(float progress) {
        if (headBackground != null) {
            float scale = 1f + Math.min(progress, 1.5f) * 0.15f;
            headBackground.setPivotY(0);
            headBackground.setScaleX(scale);
            headBackground.setScaleY(scale);
        }
    }

    /** The pull was let go before the point of refreshing. */
    public void onCantRefresh() {
        onUpdatePosition(0);
    }

    public View getHeadContainer() {
        return headContainer;
    }

    public View getScrollContainer() {
        return scrollContainer;
    }
}
