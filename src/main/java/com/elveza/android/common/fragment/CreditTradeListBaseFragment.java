package com.elveza.android.common.fragment;

import com.elveza.android.common.adapter.CreditTradeListBaseAdapter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.BaseResponse;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.TradeResponse;
import com.elveza.service.trade.response.TradeResponseFactory;
import com.elveza.stock.bean.NearStockManager;

/**
 * Base of the credit account's list pages: the page sends its query ({@link #onRefreshData}), the
 * reply of its message ({@link #getFunctionId}) fills the rows or shows the server's refusal, and
 * the column head is shown while the list is empty.
 */
public abstract class CreditTradeListBaseFragment<T> extends AbstractTradeListBaseFragment<T> {

    protected CreditTradeListBaseAdapter<T> mAdapter;
    protected int mShowMode;
    /** The stocks of the list, to page through from a stock's screen. */
    protected NearStockManager mNearStockManager;

    /** Creates {@link #mAdapter}. */
    protected abstract void createAdapter();

    /** Sends the query of the list. */
    protected abstract void onRefreshData();

    /** The message id of the list's reply. */
    protected abstract int getFunctionId();

    @Override
    protected void initAdapter() {
        createAdapter();
        adapter = mAdapter;
    }

    @Override
    protected void requestData() {
        onRefreshData();
    }

    @Override
    protected int getRequestMsgId() {
        return getFunctionId();
    }

    @Override
    protected String getListBottomText() {
        return getBottomText();
    }

    protected String getBottomText() {
        return null;
    }

    @Override
    protected String getEmptyText() {
        return getEmptyTips();
    }

    protected String getEmptyTips() {
        return super.getEmptyText();
    }

    @Override
    protected void completed(BaseResponse response) {
        if (response instanceof TradeNetworkResponse
                && ((TradeNetworkResponse) response).getHeader().getmMsgId() == getFunctionId()) {
            TradeResponse tradeResponse = TradeResponseFactory.create((TradeNetworkResponse) response);
            if (tradeResponse != null) {
                onResponse(tradeResponse);
            }
        }
    }

    /** A reply of the list: its rows, or the server's refusal. */
    protected void onResponse(TradeResponse response) {
        if (response.isSuccess()) {
            updateList(response.getData());
        } else {
            onQueryFailed(response.getCode(), response.getMessage());
        }
    }

    @Override
    protected void exception(Exception exception, HttpHandler http) {
        super.exception(exception, http);
        onRequestError(getFunctionId(), mActivity.getResources().getString(R.string.network_connect_error_retry));
    }

    @Override
    protected void onLoadEnd() {
        showHeadWhenEmpty();
        hideHeadWhenNotEmpty();
    }

    protected void hideHeadView() {
    }

    protected void showHeadWhenEmpty() {
    }

    protected void hideHeadWhenNotEmpty() {
    }
}
