package com.elveza.widget.refresh;

/**
 * The parent of refreshing pages: told when a page's refresh is over.
 */
public interface RefreshParent {

    void onRefreshCompleted(RefreshListener child, boolean success);
}
