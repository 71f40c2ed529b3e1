package com.elveza.android.ui.ptrlayout;

import android.view.View;

import com.elveza.android.ui.ptrlayout.base.LoadMoreHandler;
import com.elveza.android.ui.ptrlayout.base.PtrFrameLayout;

/**
 * A load-more handler that allows loading once the content cannot scroll further down.
 */
public abstract class LoadMoreListener implements LoadMoreHandler {

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content) {
        return content != null && !content.canScrollVertically(1);
    }
}
