package com.elveza.android.stockpick.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elveza.android.ui.titlebar.EMTitleBar;

/**
 * A title bar with a refresh button on the right: a tap tells the listener and shows "刷新中"
 * until {@link #finishRefresh()}; a tap while refreshing is ignored.
 */
public class RefreshableTitleBar extends EMTitleBar {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;

    public RefreshableTitleBar(Context context) {
        this(context, null);
    }

    public RefreshableTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRightText("刷新");
        setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshing || onRefreshListener == null) {
                    return;
                }
                refreshing = true;
                getRightCtv().setText("刷新中");
                onRefreshListener.onRefresh();
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void finishRefresh() {
        refreshing = false;
        getRightCtv().setText("刷新");
    }
}
