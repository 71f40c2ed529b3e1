package com.elveza.android.ui.pullablelist;

/**
 * Told by a pull-to-refresh list when the user pulls it down or reaches its end.
 */
public interface PullRefreshListener {

    void onRefresh();

    void onLoadMore();
}
