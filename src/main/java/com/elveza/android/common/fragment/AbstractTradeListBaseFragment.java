package com.elveza.android.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.common.adapter.TradeListAdapter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.model.BaseResponse;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.widget.TradeListViewV3;
import com.elveza.android.util.DialogUtils;

import java.util.List;

/**
 * Base of the trade list pages: the page's layout holds a {@link TradeListViewV3} (id trade_list)
 * and may hold an empty-tip text (id trade_list_empty). A refresh asks {@link #onRefresh} to send
 * the query; the rows that come back replace the list on the first page and are added after it
 * on the next ones.
 */
public abstract class AbstractTradeListBaseFragment<T> extends TradeBaseFragment {

    protected View rootView;
    protected TradeListViewV3 listView;
    protected TradeListAdapter<T> adapter;
    private TextView emptyView;
    /** Whether the query last sent asked the first page: its rows then replace the list, even if an earlier answer moved the cursor. */
    private boolean firstPageAsked;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        mRootView = rootView;
        listView = (TradeListViewV3) rootView.findViewById(R.id.trade_list);
        emptyView = (TextView) rootView.findViewById(R.id.trade_list_empty);
        initAdapter();
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setGetMoreEnabled(isPagingEnabled());
            listView.setOnRefreshListener(new TradeListViewV3.ListRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }

                @Override
                public void onGetMore() {
                    loadMore();
                }
            });
        }
        initViewLastChance();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    protected abstract int getLayoutId();

    /** Creates {@link #adapter}. */
    protected void initAdapter() {
        setupAdapter();
    }

    /** The same, as the credit revoke panel names it. */
    protected void setupAdapter() {
    }

    /** Sends the query of the list (the next page when the cursor says so). */
    protected void onRefresh() {
        initData();
    }

    /** The query of the list, as the credit pages name it. */
    protected void initData() {
        requestData();
    }

    protected void requestData() {
        loadData();
    }

    /** The query of the list, as the credit revoke panel names it. */
    protected void loadData() {
    }

    /** The message id of the list's reply. */
    protected int getMsgId() {
        return getPageType();
    }

    /** The list's message id, as the credit pages name it. */
    protected int getPageType() {
        return getRequestMsgId();
    }

    protected int getRequestMsgId() {
        return getQueryFuncId();
    }

    /** The list's message id, as the HK connect holdings name it. */
    protected int getQueryFuncId() {
        return 0;
    }

    /** The rows asked for a page. */
    protected int getPageSize() {
        return 20;
    }

    /** Finds the page's own views, once the list is set up. */
    protected void initViewLastChance() {
    }

    public void refreshData() {
        refresh();
    }

    /** Loads the list again. */
    public void refresh() {
        onRefreshStart();
        firstPageAsked = isFirstPage();
        onResetView();
        onLoadStart();
        onRefresh();
    }

    public void refreshList() {
        refresh();
    }

    public void reloadList() {
        refresh();
    }

    public void reloadData() {
        refresh();
    }

    /** The same, as the credit revoke panel says it. */
    protected void refreshView() {
        refresh();
    }

    /** Puts the views back before the account is checked again (the credit revoke panel). */
    protected void resetState() {
        onResetView();
    }

    /** Loads the next page when the list pages. */
    protected void loadMore() {
        if (isPagingEnabled() && !isFirstPage()) {
            firstPageAsked = false;
            onLoadStart();
            onRefresh();
        }
    }

    @Override
    protected void completed(TradeResponse response) {
        super.completed(response);
        completed((BaseResponse) response);
    }

    /** A reply of the page, as the list pages read it. */
    protected void completed(BaseResponse response) {
    }

    /** Shows the rows of a reply. */
    protected void updateList(List data) {
        boolean first = firstPageAsked || isFirstPage();
        if (adapter != null) {
            if (first) {
                adapter.setData(data);
            } else {
                adapter.addData(data);
            }
        }
        onListLoaded(data);
        if (adapter == null || adapter.getCount() == 0) {
            showEmpty();
        } else {
            hideEmptyView();
            initFooterView();
        }
        if (listView != null) {
            listView.refreshComplete();
            boolean more = isPagingEnabled() && data != null && !data.isEmpty();
            listView.setGetMoreEnabled(more);
            if (!more && getBottomTipText() != null) {
                listView.showBottomText(getBottomTipText());
            }
        }
        onLoadEnd();
    }

    /** The server refused the query. */
    protected void onQueryFailed(int code, String message) {
        onRequestFail(code, message);
    }

    /** The server refused the query, as the credit pages name it. */
    protected void onRequestFail(int code, String message) {
        onLoadFailed(code, message);
    }

    /** The query failed on the network. */
    protected void onRequestError(int errorCode, String message) {
        onLoadFailed(errorCode, message);
    }

    protected void onLoadFailed(int code, String message) {
        showError(code, message);
    }

    protected void showError(int code, String message) {
        if (listView != null) {
            listView.refreshComplete();
        }
        if (adapter == null || adapter.getCount() == 0) {
            showEmpty();
            hideContentView();
        }
        if (isAdded() && message != null && message.length() > 0) {
            DialogUtils.showToast(message);
        }
        onLoadEnd();
    }

    /** An empty list is shown, as the HK connect holdings name it. */
    protected void showEmpty() {
        showEmptyView();
    }

    protected void showEmptyView() {
        if (emptyView != null) {
            emptyView.setText(getEmptyTipText());
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Hides what the page shows around the list, when there is nothing to show. */
    protected void hideContentView() {
    }

    /** Adds the page's footer under a non-empty list. */
    protected void initFooterView() {
        onLoadFinished();
    }

    /** A non-empty list was shown, as the credit pages name it. */
    protected void onLoadFinished() {
        showList();
    }

    /** A non-empty list is shown, as the HK connect holdings name it. */
    protected void showList() {
        showListContent();
    }

    protected void showListContent() {
        showListView();
    }

    /** A non-empty list is shown, as the credit revoke panel names it. */
    protected void showListView() {
    }

    /** Puts the views back as before a load. */
    protected void onResetView() {
        resetData();
    }

    protected void resetData() {
        resetView();
    }

    /** Puts the views back, as the credit revoke panel names it. */
    protected void resetView() {
        hideEmptyView();
    }

    protected String getEmptyTipText() {
        return getEmptyTip();
    }

    protected String getEmptyTip() {
        return getEmptyText();
    }

    protected String getEmptyText() {
        return getEmptyTips();
    }

    protected String getEmptyTips() {
        return getString(R.string.tips_empty_list);
    }

    /** The text under the last page, or null for none. */
    protected String getBottomTipText() {
        return getListBottomText();
    }

    protected String getListBottomText() {
        return null;
    }

    protected boolean isPagingEnabled() {
        return false;
    }

    protected boolean isFirstPage() {
        return true;
    }

    protected boolean needResetListKey() {
        return true;
    }

    protected void onRefreshStart() {
    }

    protected void onListLoaded(List list) {
    }

    protected void onLoadStart() {
    }

    protected void onLoadEnd() {
    }

    /** The currency the list is limited to: the page's argument, or "" for all. */
    protected String getCurrencyType() {
        return getArguments() == null ? "" : getArguments().getString("BUNDLE_KEY_TYPE_CURRENCY", "");
    }
}
