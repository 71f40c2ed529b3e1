package com.elveza.android.ui.ptrlayout.base;

import com.elveza.android.ui.ptrlayout.indicator.PtrIndicator;

/**
 * Told by {@link PtrFrameLayout} how the pull-to-refresh header moves and which state it is in.
 */
public interface PtrHeaderView {

    /** The header is back at the top and the layout is idle again. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull has begun. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /** The refresh has started. */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /** The refresh has ended; the header goes back up. */
    void onUIRefreshComplete(PtrFrameLayout frame, boolean isUnderTouch);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
