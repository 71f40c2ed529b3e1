package com.elveza.common.refresh;

/** The screen that refreshes its pages: told when a page's refresh ended. */
public interface RefreshParent {

    void onRefreshCompleted(RefreshListener child, boolean isSuccess);
}
