/*
 * Wraps the pull list's PullRefreshListener in a two-method listener: a pull calls onRefresh2 and
 * reaching the end calls onLoadMore. refresh calls onRefresh2 directly.
 */
package com.elveza.android.thirdmarket.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.elveza.android.ui.pullablelist.PullRefreshListener;
import com.elveza.android.ui.pullablelist.PullToRefreshListView;

/**
 * 三板数据表格的内容列表：下拉刷新（onRefresh2）、上拉加载更多（onLoadMore），底部的加载提示由表格控制。
 */
public class SBPullToRefreshListView extends PullToRefreshListView {

    public interface OnRefreshListener {
        void onRefresh2();

        void onLoadMore();
    }

    /**
     * Kept so refresh can call onRefresh2 without a pull.
     */
    private OnRefreshListener sbRefreshListener;

    public SBPullToRefreshListView(Context context) {
        super(context);
    }

    public SBPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        sbRefreshListener = listener;
        // The listener passed in is used directly in these callbacks, so it must not be null.
        setOnRefreshListener(new PullRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh2();
            }

            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });
    }

    /** Starts a refresh as a pull would. */
    @Override
    public void refresh() {
        // With no listener set, refresh does nothing.
        if (sbRefreshListener != null) {
            sbRefreshListener.onRefresh2();
        }
    }

    public void refreshComplete() {
        startRefresh(null, 0);
    }

    public void startFooterLoading() {
        // The footer is shown first so its loading state is visible.
        showFooter();
        showFooterLoading();
    }

    public void hideFooterLoading() {
        setFooterVisible(false);
    }

    public void setFirstVisibleItem(int firstVisibleItem) {
        this.firstVisibleItem = firstVisibleItem;
    }
}
