package com.elveza.android.ui.ptrlayout.base;

import android.view.View;

/**
 * Starts the refresh of a {@link PtrFrameLayout}. By default a pull is allowed while the content
 * cannot scroll further up.
 */
public abstract class PtrRefreshHandler {

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
