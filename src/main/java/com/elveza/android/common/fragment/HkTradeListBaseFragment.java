/*
 * Paged list base: refreshBlocked clears the data, resets the list view and calls requestData, and
 * reaching the bottom of the list asks for the next page. Results arrive as HkTradeEvent on
 * EventBus, and onEvent keeps only events whose type and request id match the last request before
 * appending their rows. A page shorter than getPageSize() ends paging with a bottom tip showing
 * the total count. finishRequest hides the dialog and broadcasts a title-bar refresh.
 */
package com.elveza.android.common.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.common.adapter.HkTradeListAdapter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.trade.widget.TradeListViewV3;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.AppContext;
import com.elveza.service.hk.trade.event.HkTradeEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓，委托，历史交易基类
 */
public abstract class HkTradeListBaseFragment<T> extends HkTradeBaseFragment {

    private TextView emptyView;
    protected TradeListViewV3 listView;
    protected HkTradeListAdapter<T> adapter;
    protected List<T> dataList = new ArrayList<>();
    /**
     * Id of the latest request. Subclasses set it from the API call, and onEvent drops events
     * carrying any other id.
     */
    protected int requestId;
    /**
     * Must be set before initViews, which passes it to the list view.
     */
    private ScrollView parentScroll;

    public void setParentScroll(ScrollView parentScroll) {
        this.parentScroll = parentScroll;
    }

    @Override
    protected void initViews() {
        emptyView = rootView.findViewById(R.id.empty_list);
        emptyView.setText(getEmptyTip());
        listView = rootView.findViewById(R.id.data_list);

        // 不显示分割线
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // Pull-down refresh is disabled below, so only onGetMore does any work: it requests the
        // next page.
        listView.setOnRefreshListener(new TradeListViewV3.ListRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onGetMore() {
                requestData();
            }
        });
        listView.setGetMoreEnabled(true);
        listView.setAutoGetMoreEnabled(true);
        listView.setHeaderRefreshEnabled(false);
        initAdapter();
        listView.setAdapter(adapter);
        listView.setParentView(parentScroll);
    }

    /**
     * Data is cleared before requesting so the new page replaces the old rows instead of being
     * appended after them.
     */
    @Override
    protected void refreshBlocked() {
        clearData();
        refreshList();
        requestData();
    }

    /**
     * 清除数据
     */
    protected void clearData() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    /**
     * 刷新列表
     */
    protected void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            listView.reset();
            listView.refreshComplete();
            listView.getMoreComplete();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEvent(HkTradeEvent event) {
        super.onEvent(event);
        // Events for other request types or for older requests are ignored. A failure hides both
        // the list and the empty view, and in either case finishRequest runs.
        if (event.type == getRequestType() && requestId == event.requestId) {
            if (event.success) {
                // Unchecked cast: event.data must be a List of T for this request type.
                appendData((List<T>) event.data);
                finishRequest();
            } else {
                hideList();
                finishRequest();
            }
        }
    }

    /**
     * Null data changes nothing. With the default page size of 10, a page of 10 rows calls
     * onPageLoaded so the subclass can advance its cursor, and loading more stays enabled. A page
     * of 7 rows is added and the bottom tip shows the new total, for example 17 after one earlier
     * full page. A page of 0 rows shows the empty view if nothing is loaded yet, and otherwise
     * only the tip.
     */
    private void appendData(List<T> data) {
        if (data != null) {
            boolean hasMoreData;
            if (data.size() == 0) {
                if (dataList == null || dataList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    showNoMore();
                }
            } else {
                if (data.size() < getPageSize()) {
                    hasMoreData = false;
                } else {
                    onPageLoaded(data);
                    hasMoreData = true;
                }
                // onPageLoaded has already run at this point and saw only the new page.
                dataList.addAll(data);
                onDataAppended();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (hasMoreData) {
                    listView.setGetMoreEnabled(true);
                } else {
                    showNoMore();
                }
            }
        }
    }

    /**
     * Rows per page. It is also the threshold that decides whether more pages may exist.
     */
    protected int getPageSize() {
        return 10;
    }

    protected abstract String getEmptyTip();

    protected abstract void requestData();


    protected abstract int getRequestType();


    protected abstract void initAdapter();

    /**
     * The bottom tip string is formatted with the number of rows loaded so far.
     */
    protected void showNoMore() {
        listView.showBottomTip(String.format(
                getActivity().getResources().getString(getBottomTipRes()),
                dataList.size()));
    }

    protected abstract int getBottomTipRes();

    protected void onDataAppended() {

    }

    /**
     * Both views are hidden, so a failed request shows neither the earlier rows nor the empty tip.
     */
    protected void hideList() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }


    /**
     * Ends a load whether it succeeded, failed or was rejected: it hides the progress dialog and
     * sends a local broadcast with the title-bar refresh action.
     */
    protected void finishRequest() {
        hideProgressDialog();
        Intent intent = new Intent(TradeAction.ACTION_OPEN_TRADE_TITLEBAR_REFRESH);
        LocalBroadcastUtil.sendBroadcast(AppContext.getContext(), intent);
    }

    /**
     * Called only with a full page; subclasses take their next-page cursor from it.
     */
    protected abstract void onPageLoaded(List<T> data);

}
