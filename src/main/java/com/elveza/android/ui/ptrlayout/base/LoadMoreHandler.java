/*
 * Decides whether content may load more, and starts loading when asked.
 */
package com.elveza.android.ui.ptrlayout.base;

import android.view.View;

public interface LoadMoreHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content);

    void onLoadMoreBegin();
}
