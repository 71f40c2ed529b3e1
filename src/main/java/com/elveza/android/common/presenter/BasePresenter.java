/*
 * Maps the trade pages' many query and entrust calls onto the base presenter's queryQuote,
 * requestQuote and queryAssets flow, tagging each call with the side held in tradeType. queryQuote
 * keeps the last price and previous close for later calls, and marks a query as running until the
 * next response arrives. After the base handles a reply, a page that is a TradeInfoView also gets
 * the available quantity (message 2003), the available cash (2001) or the entrust message (201).
 */
package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.common.view.KeyboardStateListener;
import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeInfoView;
import com.elveza.android.common.view.TradeView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.fund.AccountInfoResponse;
import com.elveza.service.trade.fund.EntrustResponse;
import com.elveza.stock.bean.Stock;

/**
 * The entrust flow of a trade page ({@link BaseTradePresenter}) under the names the pages call:
 * a query asks what may be entrusted (2003), an entrust places it (201), the cash query asks for
 * the available cash (2001). Replies also reach a {@link TradeInfoView} page by its names.
 */
public abstract class BasePresenter extends BaseTradePresenter implements TradeOrderPresenter, TradePresenter {

    /** "B" or "S": the side the page trades. */
    protected String tradeType = "B";
    /**
     * Kept from the last queryQuote and reused by queries that pass no prices; never null.
     */
    protected String lastPrice = "";
    protected String prevClose = "";
    /**
     * True from a queryQuote until any response arrives or cancelQuery runs.
     */
    protected boolean querying;

    @Override
    public void attachView(TradeView view) {
        setView(view);
    }

    @Override
    public void setView(TradeView view) {
        // A view that also shows messages becomes the message view, so checkAmount's warnings
        // reach it.
        super.setView(view);
        if (view instanceof TradeBaseView) {
            messageView = (TradeBaseView) view;
        }
    }

    /** The lending page, as its presenter shows rates and inputs on it. */
    public void setView(KeyboardStateListener view) {
        // Here the lending page only becomes the message view; setLendRateView is a hook that does
        // nothing unless it is overridden.
        messageView = view;
        setLendRateView(view);
    }

    public void setLendRateView(KeyboardStateListener view) {
    }

    @Override
    public boolean isLimitPrice() {
        // No entrust type at all counts as a limit order.
        return entrustType == null || entrustType == EntrustTypeDialog.EntrustTypeDict.xjwt;
    }

    @Override
    protected boolean isPriceValid() {
        return isLimitPrice();
    }

    @Override
    public boolean isNoticeSuppressed() {
        return false;
    }

    @Override
    public boolean shouldSkipFundNotice() {
        // The fund notice is skipped exactly when hasAuthentication returns true.
        return hasAuthentication();
    }

    @Override
    public String getExpectedInterest() {
        return "";
    }

    @Override
    public String getInterestFlag() {
        return "0";
    }

    @Override
    public String getSettlementPrice(String price) {
        return "";
    }

    @Override
    public boolean canQueryAvailable() {
        // Only one available query runs at a time; a new one is allowed once a response or
        // cancelQuery clears querying.
        return !querying;
    }

    @Override
    public void cancelQuery() {
        querying = false;
        resetSubscribed();
    }

    @Override
    public void loadStockData(String stockCode, String stockName, String price) {
        // The given price also serves as the last price; market and previous close are passed
        // empty.
        queryQuote(stockCode, stockName, price, "", price, "");
    }

    @Override
    public void queryStock(Stock stock) {
        if (stock != null) {
            // The selection is handled first, then the stock's info is asked with the stored
            // prices and exchange.
            onStockSelected(stock);
            queryStockInfo(stock.getStockNum());
        }
    }

    @Override
    public void queryStockInfo(String stockCode) {
        queryQuote(stockCode, "", lastPrice, exchange, lastPrice, prevClose);
    }

    @Override
    public void queryQuote(String stockCode, String stockName, String price, String market, String lastPrice,
                           String prevClose) {
        // Null prices are stored as empty strings, so later queries never pass null.
        this.lastPrice = lastPrice == null ? "" : lastPrice;
        this.prevClose = prevClose == null ? "" : prevClose;
        querying = true;
        // The query is sent through submitOrder with tradeType as the side.
        submitOrder(stockCode, tradeType, price, market, this.lastPrice, this.prevClose);
    }

    @Override
    public void queryMaxAmount(String stockCode, String price, String count) {
        // count is not used; only the price differs from queryStockInfo.
        queryQuote(stockCode, "", price, exchange, lastPrice, prevClose);
    }

    @Override
    public void requestMaxAmount(String stockCode) {
        // Asks for both the available quantity and the assets of the current exchange.
        queryQuote(stockCode, "", lastPrice, exchange, lastPrice, prevClose);
        queryAssets(exchange);
    }

    @Override
    public void queryAvailableAmount(String stockCode, String stockName, String price, String market,
                                     String lastPrice, String prevClose) {
        queryQuote(stockCode, stockName, price, market, lastPrice, prevClose);
    }

    @Override
    public void queryAvailableAssets(String currency) {
        queryAssets(currency);
    }

    @Override
    public void loadTradeInfo(String stockCode, String stockName, String price, String market, String lastPrice,
                              String prevClose) {
        queryQuote(stockCode, stockName, price, market, lastPrice, prevClose);
    }

    @Override
    public void submitEntrust(String stockCode, String price, String amount) {
        submitEntrust(stockCode, price, amount, exchange);
    }

    @Override
    public void submitEntrust(String stockCode, String price, String amount, String market) {
        // Every entrust form ends in requestQuote; the three-argument form uses the current
        // exchange.
        requestQuote(stockCode, price, amount, market);
    }

    @Override
    public void selectPositionRatio(int ratio) {
        showMaxVolume(ratio);
    }

    @Override
    public void checkAmount(String entrustAmount) {
        // An empty available quota or an empty amount never warns, so nothing is flagged before
        // the server answers.
        if (exceedsFunds(entrustAmount, availableQuota)) {
            messageView.showWarning(getExceedMaxMessageId());
        } else {
            messageView.clearWarning();
        }
    }

    @Override
    public void destroy() {
        // Teardown here consists only of unregister.
        unregister();
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.trade_stocknum_noempty_message;
    }

    @Override
    protected void initCalculator(String market) {
        // The same stock calculator is used whatever the market.
        calculator = new AmountCalculator();
    }

    /**
     * The entrust's direction as the server takes it (its 8-byte direction field): "B" to buy, "S"
     * to sell, whatever the market.
     */
    @Override
    protected String formatCode(String exchangeType) {
        return tradeType;
    }

    @Override
    public void onResponse(TradeResponse response) {
        // The base handles the reply first. querying is then cleared for every reply, whatever its
        // id or outcome.
        super.onResponse(response);
        querying = false;
        // Pages that are not a TradeInfoView, and replies that are not network replies, get
        // nothing more here.
        if (!(view instanceof TradeInfoView) || !(response instanceof TradeNetworkResponse)) {
            return;
        }
        TradeInfoView infoView = (TradeInfoView) view;
        TradeNetworkResponse reply = (TradeNetworkResponse) response;
        int msgId = reply.getHeader().getmMsgId();
        if (msgId == 2003) {
            AccountInfoResponse info = new AccountInfoResponse(reply);
            if (info.isSuccess()) {
                infoView.onAvailableAmountLoaded(info.getAvailableQuantity());
            } else {
                infoView.onAvailableAmountEmpty(info.getMessage());
            }
        } else if (msgId == 2001) {
            // The cash reply is not read here. The page gets availableFunds as the base holds it,
            // or an empty notice when it is empty.
            if (!TextUtils.isEmpty(availableFunds)) {
                infoView.onAvailableAssetsLoaded(availableFunds);
            } else {
                infoView.onAvailableAssetsEmpty(null);
            }
        } else if (msgId == 201) {
            // The entrust reply's message goes to the page whether or not the entrust succeeded.
            infoView.onEntrustResult(new EntrustResponse(reply).getMessage());
        }
    }

    /** The market of a stock code for the server. */
    protected static String marketOf(String stockCode) {
        return TradeRule.getMarketWithCode(stockCode);
    }
}
