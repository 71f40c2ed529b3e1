/*
 * A PullToRefreshListView that passes both scroll callbacks on to one extra listener. Each
 * callback runs the superclass handling first, then the extra listener if one is set.
 */
package com.elveza.android.news.thirdmarket.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.elveza.android.ui.pullablelist.PullToRefreshListView;

/**
 * 可额外设置滚动监听的下拉刷新列表
 */
public class NewsOnScrollListView extends PullToRefreshListView {

	/**
	 * Null means no forwarding; set through setOnScrollListenerOther.
	 */
	private AbsListView.OnScrollListener scrollListener;

	public NewsOnScrollListView(Context context) {
		super(context);
	}

	public NewsOnScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if ( scrollListener != null ) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if ( scrollListener != null ) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Replaces any earlier extra listener; passing null stops forwarding.
	 */
	public void setOnScrollListenerOther(AbsListView.OnScrollListener listenerOther) {
		this.scrollListener = listenerOther;
	}
}
