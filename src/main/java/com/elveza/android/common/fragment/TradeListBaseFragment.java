/*
 * Generic base for trade list pages. completed() keeps only network responses whose message id
 * matches getMsgId, turns them into a TradeResponse, and updateView sends success to onQueryData
 * and updateList, and failure to onQueryFailed; a request exception is reported through
 * onRequestError. Paging uses listKey, where "" marks the first page and onListLoaded stores
 * buildListKey's result. clickCallback handles the row buttons: a quote tap opens a stock page,
 * buy and sell fill a Bundle for the host TradeFrameActivity, and a holding tap opens the detail
 * screen.
 */
package com.elveza.android.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.adapter.TradeListAdapter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.fragment.TradeHoldingDetailFragment;
import com.elveza.android.trade.model.BaseResponse;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.response.TradeResponse;
import com.elveza.service.trade.response.TradeResponseFactory;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.List;

abstract public class TradeListBaseFragment<T> extends AbstractTradeListBaseFragment<T> {
    /**
     * Paging cursor: "" means the first page, and it is replaced after each load by buildListKey.
     */
    protected String listKey = "";
    /**
     * Optional. When it is set and contains the stock, a quote tap opens StockActivity with this
     * manager.
     */
    protected NearStockManager nearStockManager;



    protected TradeListAdapter.ClickCallback clickCallback = new TradeListAdapter.ClickCallback<T>() {

        @Override
        public void onHqBtnClick(String stockCode, String stockName) {
            // The local stock database lookup by name and code. A non-empty result is split by
            // StockCodeUtil into market and code, and an empty one falls back to the raw code.
            String stockcode = StockDataBaseHelper.queryStock(mActivity, stockName, stockCode);
            if (!TextUtils.isEmpty(stockcode)) {
                Logger.info(TAG, stockcode + ">>>>>>>>hqBtnClick>>>>>>>>");
                if (nearStockManager != null) {
                    int position = nearStockManager.getPosition(stockcode);
                    if (position >= 0) {
                        nearStockManager.setCurrentPosition(position);
                        // The cursor is placed at the stock's position and stepped back and then
                        // forward; the stock getNextStock returns is the one opened.
                        nearStockManager.getPreviousStock();
                        Stock stock = nearStockManager.getNextStock();
                        openStockActivity(nearStockManager, stock);
                    } else {
                        TradeRequestHelper.openStockPage(getActivity(), stockcode, stockName);
                    }
                } else {
                    TradeRequestHelper.openStockPage(getActivity(), stockcode, stockName);
                }
            } else {
                // Fallback: the quote market from TradeRule is put in front of the raw code before
                // the stock page is opened.
                stockCode = TradeRule.getQuoteMarket(stockCode) + stockCode;
                TradeRequestHelper.openStockPage(getActivity(), stockCode, stockName);
            }
        }

        @Override
        public void onSellBtnClick(String stockCode, String stockName, String MIDGATE_MARKET, String MIDGATE_GDDM) {
            Logger.error(TAG, "sellBtnClick zqdm=" + stockCode + ",zqmc=" + stockName + ",marketMidgate=" + MIDGATE_MARKET + ",gddm=" + MIDGATE_GDDM);
            // Same lookup as the quote button; the sell bundle also passes MIDGATE_MARKET and
            // MIDGATE_GDDM on unchanged.
            String stockcode = StockDataBaseHelper.queryStock(mActivity, stockName, stockCode);
            if (!TextUtils.isEmpty(stockcode)) {
                Logger.info(TAG, stockcode + ">>>>>>>>sellBtnClick>>>>>>>>");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab_position", 1);// 卖出
                    bundle.putString("stock_market", StockCodeUtil.getMarket(stockcode));
                    bundle.putString("stock_code", StockCodeUtil.getCode(stockcode));
                    bundle.putString("stock_name", stockName);
                    bundle.putString("MIDGATE_MARKET", MIDGATE_MARKET);
                    bundle.putString("MIDGATE_GDDM", MIDGATE_GDDM);

                    dispatchToFrame(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab_position", 1);// 卖出
                    // Without a lookup result, the market comes from TradeRule and the code is
                    // sent as received.
                    bundle.putString("stock_market", TradeRule.getQuoteMarket(stockCode));
                    bundle.putString("stock_code", stockCode);
                    bundle.putString("stock_name", stockName);
                    bundle.putString("MIDGATE_MARKET", MIDGATE_MARKET);
                    bundle.putString("MIDGATE_GDDM", MIDGATE_GDDM);

                    dispatchToFrame(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBuyBtnClick(String stockCode, String stockName) {
            // Like the sell path, but with tab 0 and without the MIDGATE fields.
            String stockcode = StockDataBaseHelper.queryStock(mActivity, stockName, stockCode);
            if (!TextUtils.isEmpty(stockcode)) {
                Logger.info(TAG, stockcode + ">>>>>>>>buyBtnClick>>>>>>>>");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab_position", 0);// 买入
                    bundle.putString("stock_market", StockCodeUtil.getMarket(stockcode));
                    bundle.putString("stock_code", StockCodeUtil.getCode(stockcode));
                    bundle.putString("stock_name", stockName);

                    dispatchToFrame(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab_position", 0);// 买入
                    bundle.putString("stock_market", TradeRule.getQuoteMarket(stockCode));
                    bundle.putString("stock_code", stockCode);
                    bundle.putString("stock_name", stockName);

                    dispatchToFrame(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onHoldingClick(ArrayList<T> position, int index) {
            openHoldingDetail(position, index);
        }
    };

    @Override
    protected void completed(BaseResponse response) {
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse networkResponse = (TradeNetworkResponse) response;
            Logger.info(TAG, "{trade Response]" + networkResponse.getHeader().getmPkgSize() + ">>>>>>>" + (int) networkResponse.getHeader().getmMsgId());
            // Responses for other message ids are ignored, and so is a matching one while listView
            // or adapter is null.
            if (networkResponse.getHeader().getmMsgId() == getMsgId()) {
                TradeResponse tradeResponse = TradeResponseFactory.create(networkResponse);
                if (listView != null && adapter != null) {
                    updateView(tradeResponse);
                }

            }
        }
    }

    @Override
    protected void exception(Exception exception, HttpHandler http) {
        super.exception(exception, http);
        Logger.error(TAG, "exception mListView=" + listView);
        // After the superclass has handled it, the error is reported under this page's message id
        // with the retry text.
        onRequestError(getMsgId(), mActivity.getResources().getString(R.string.network_connect_error_retry));
    }


    @Override
    protected boolean needResetListKey() {
        // Default false, so a refresh keeps listKey; subclasses return true to restart from the
        // first page.
        return false;
    }

    @Override
    protected void onRefreshStart() {
        if (needResetListKey()) {
            listKey = "";
        }
    }

    @Override
    protected boolean isFirstPage() {
        // A null key counts as not the first page.
        return listKey != null ? listKey.equals("") : false;
    }

    @Override
    protected void onListLoaded(List list) {
        listKey = buildListKey(list);
    }


    protected String buildListKey(List<T> list) {
        // The default always gives "", so every load counts as the first page unless a subclass
        // builds a real key.
        return "";
    }


    /**
     * 更新界面
     *
     * @param response 返回数据对象
     */
    protected void onQueryData(TradeResponse response) {
        // Forwards to the BaseResponse overload, so a subclass can override either one.
        onQueryData((com.elveza.service.trade.response.BaseResponse) response);
    }

    /** The reply of the list's query, as the HK connect holdings take it. */
    protected void onQueryData(com.elveza.service.trade.response.BaseResponse response) {
    }

    /**
     * 更新界面
     *
     * @param response 返回数据对象
     */
    private void updateView(TradeResponse response) {
        Logger.info(TAG, "query updateView " + response.getMessage() + ">>>>>>>" + response.isSuccess());
        if (response.isSuccess()) {
            // onQueryData sees the response before updateList gets its data.
            onQueryData(response);
            updateList(response.getData());
        } else {
            onQueryFailed(response.getCode(), response.getMessage());
        }
    }

    /**
     * 打开持仓详情
     */
    protected void openHoldingDetail(ArrayList<T> holdingList, int position) {
        Bundle bundle = new Bundle();
        // TradeAEntryActivity gets the detail fragment's class name, the whole holding list and
        // the tapped index; the list's elements must be Serializable.
        bundle.putString("KEY_CONTENT_FRAGMENT_CLASS_NAME", TradeHoldingDetailFragment.class.getName());
        bundle.putSerializable("BUNDLE_KEY_POSITION_LIST", holdingList);
        bundle.putInt("BUNDLE_KEY_POSITION", position);
        bundle.putBoolean("LOGIN_TO_FRAME_PAGE", true);
        Intent intent = new Intent();
        intent.setClassName(mActivity, TradeAEntryActivity.class.getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 调转至帧页
     */
    protected void dispatchToFrame(Bundle bundle) {
        // The host activity must be a TradeFrameActivity, or the cast throws.
        TradeFrameActivity tfa = (TradeFrameActivity) getActivity();
        tfa.refreshTradeFragment(bundle);
    }


    /**
     * 跳转至股票Activity
     *
     * @param stock 股票对象
     */
    protected void openStockActivity(NearStockManager nearStockManager, Stock stock) {
        try {
            Intent intent = new Intent();
            // The activity is started by class-name string, and any failure is swallowed without a
            // log.
            intent.setClassName(mActivity, "com.elveza.android.activity.StockActivity");
            Bundle bundle = new Bundle();
            bundle.putSerializable("stock", stock);
            bundle.putSerializable("KEY_NEAR_STOCK_MANAGER", nearStockManager);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
        }
    }
}
