package com.elveza.android.trade.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.trade.R;

/**
 * The trade lists: a list whose footer text says whether more rows are loading, whether more can
 * be loaded (a tap on it, or reaching the end when set to, asks for them) or that the list ends.
 */
public class TradeListViewV3 extends ListView {

    /** Asked to load the list again, or its next rows. */
    public interface ListRefreshListener {
        default void onRefresh() {
            onHeaderRefresh();
        }

        /** The name some pages take it by. */
        default void onHeaderRefresh() {
        }

        default void onGetMore() {
            onLoadMore();
        }

        /** The name some pages take it by. */
        default void onLoadMore() {
        }
    }

    /** The same, as the HK pages name it. */
    public interface OnRefreshListener extends ListRefreshListener {
    }

    private final TextView footer;
    private ListRefreshListener listener;
    private boolean getMoreEnabled;
    private boolean autoGetMore;
    private boolean loadingMore;
    private boolean footerAdded;
    private View parentView;

    public TradeListViewV3(Context context) {
        this(context, null);
    }

    public TradeListViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMore();
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (autoGetMore && total > 0 && first + visible >= total) {
                    getMore();
                }
            }
        });
    }

    public void setOnRefreshListener(ListRefreshListener listener) {
        this.listener = listener;
    }

    private void getMore() {
        if (getMoreEnabled && !loadingMore && listener != null) {
            loadingMore = true;
            showFooterText(getContext().getString(R.string.trade_list_loading));
            listener.onGetMore();
        }
    }

    /** Asks the listener for the list again. */
    public void refresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void setGetMoreEnabled(boolean enabled) {
        getMoreEnabled = enabled;
        if (enabled && !loadingMore) {
            showFooterText(getContext().getString(R.string.trade_list_more));
        }
    }

    public void setAutoGetMoreEnabled(boolean enabled) {
        autoGetMore = enabled;
    }

    public void setHeaderRefreshEnabled(boolean enabled) {
    }

    /** The scroll view the list sits in, which scrolls it. */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void showFooterText(String text) {
        if (!footerAdded) {
            addFooterView(footer, null, false);
            footerAdded = true;
        }
        footer.setText(text);
        footer.setVisibility(VISIBLE);
    }

    public void setFooterText(String text) {
        showFooterText(text);
    }

    /** Shows the text under the last row (the list ends here). */
    /** Says under the rows that all are loaded: no more are asked for. */
    public void showBottomText(String text) {
        loadingMore = false;
        getMoreEnabled = false;
        showFooterText(text);
    }

    public void hideBottomText() {
        footer.setVisibility(GONE);
    }

    /** Makes room for a footer of the page's own. */
    public void prepareFooter() {
        if (footerAdded) {
            removeFooterView(footer);
            footerAdded = false;
        }
    }

    /** A load ended: the footer says whether more can come. */
    public void refreshComplete() {
        loadingMore = false;
        if (getMoreEnabled) {
            showFooterText(getContext().getString(R.string.trade_list_more));
        } else if (footerAdded) {
            footer.setVisibility(GONE);
        }
    }

    /** The list starts over: the next rows come from the first page again. */
    public void resetGetMore() {
        loadingMore = false;
        getMoreEnabled = false;
    }

    /** No load is running any more. */
    public void resetState() {
        loadingMore = false;
    }

    public void stopRefresh() {
        resetState();
    }

    public void stopLoadMore() {
        resetState();
    }

    public void stopGetMore() {
        stopLoadMore();
    }

    /** Says under the rows that loading failed. */
    public void showErrorMessage(String message) {
        showFooterText(message);
    }

    /** The list starts over: no load runs and the footer is taken away. */
    public void reset() {
        resetState();
        clearFooter();
    }

    /** The list shows its head again from the top. */
    public void resetHeader() {
        setSelection(0);
    }

    /** Shows a tip under the rows. */
    public void showBottomTip(String text) {
        showBottomText(text);
    }

    /** The footer says nothing until the rows come. */
    public void resetFooter() {
        clearFooter();
    }

    /** Takes the footer away. */
    public void clearFooter() {
        if (footerAdded) {
            footer.setVisibility(GONE);
        }
    }

    /** The footer says the rows are loading. */
    public void showFooterLoading() {
        showFooterText(getContext().getString(R.string.trade_list_loading));
    }

    public void onRefreshComplete() {
        refreshComplete();
    }

    public void getMoreComplete() {
        refreshComplete();
    }
}
