package com.elveza.android.ui.pullablelist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多的列表：NewsPullToRefreshListView_circle 的头部和底部，以 onRefresh / onGetMore
 * 回调。
 */
public class PullToRefreshListView extends NewsPullToRefreshListView_circle {

    public interface OnRefreshListener {
        void onRefresh();

        void onGetMore();
    }

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setOnRefreshListener(new PullRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                listener.onGetMore();
            }
        });
    }

    /** Whether the footer shows and loads the next page. */
    public void setGetMoreEnabled(boolean enabled) {
        setBottomEnable(enabled);
    }

    /** Whether reaching the footer loads the next page by itself, rather than by its button. */
    public void setAutoGetMoreEnabled(boolean auto) {
        setRefreshBottomAuto(auto);
    }

    public void setHeaderRefreshEnabled(boolean enabled) {
        setRefreshValid(enabled);
    }

    /** A refresh or a page has arrived: the header folds away and the footer may load again. */
    public void onRefreshComplete() {
        startRefresh(null, 0);
        resetFooter();
    }
}
