/*
 * Runs the HK connect quick panel's entrust cycle: it loads a stock's trade data, asks the maximum
 * quantity and cash at a price, checks an order's inputs and sends the order. Every request goes
 * through send, which records it in pending so that accept recognises only this presenter's
 * replies. onResponse then branches on the reply's message id to update availableInfo, the
 * available amount or the entrust result on the input panel. The side comes from helper, which
 * subclasses set in initHelper; with no helper the presenter trades as a buyer. The superclass
 * fills prices and amounts through an adapter onto the same input panel.
 */
package com.elveza.android.common.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.elveza.android.common.view.InputTipsView;
import com.elveza.android.common.view.TradeInputView;
import com.elveza.android.common.view.TradeView;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeResponseListener;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.hk.trade.bean.BuySellEntrust;
import com.elveza.service.hk.trade.bean.StockInfo;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.service.trade.req.ggt.GgtTradeRequest;
import com.elveza.service.trade.response.CommonResponse;
import com.elveza.service.trade.response.quote.QuoteResponse;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * The entrust flow of a quick panel that trades HK stocks through the HK connect: the stock's
 * trade data (its lot and latest price), what may be bought or sold at a price and the cash, the
 * checks of an order, then the order. The price and amount inputs step and fill as
 * {@link LandTradePresenter} does, by the stock's lot. Its helper says the side.
 */
public abstract class BaseEntrustPresenter extends LandTradePresenter implements TradePresenter, TradeResponseListener {

    /** The side of the presenter's orders. */
    protected static class Helper {
        /**
         * Holds "B" or "S". It is sent as the direction of every request and is reported along
         * with the available amount.
         */
        final String direction;

        Helper(String direction) {
            this.direction = direction;
        }
    }

    protected static class BuyHelper extends Helper {
        BuyHelper() {
            super("B");
        }
    }

    protected static class SellHelper extends Helper {
        SellHelper() {
            super("S");
        }
    }

    protected final Context context;
    protected final TradeView2 view;
    protected final TradeInputView entrustView;
    protected Helper helper;
    /** The trade data of the stock loaded. */
    protected StockInfo availableInfo;
    /**
     * Holds requests that were sent and not yet matched to a reply. Every read and write happens
     * under this set's own lock.
     */
    private final Set<ResponseInterceptor> pending = new HashSet<ResponseInterceptor>();

    public BaseEntrustPresenter(Context ctx, TradeView2 view, final TradeInputView bis) {
        // The superclass sees the input panel only through these adapters. Fills set its texts,
        // tips set its hints, and dismissing a tip clears the matching input.
        super(new TradeView() {
            @Override
            public void fillPrice(String price) {
                bis.setPriceText(price);
            }

            @Override
            public void fillAmount(String amount) {
                bis.setAmountText(amount);
            }
        }, new InputTipsView() {
            @Override
            public void showPriceTips(int messageId) {
                bis.setPriceHint(messageId);
            }

            @Override
            public void showAmountTips(int messageId) {
                bis.setAmountHint(messageId);
            }

            @Override
            public void dismissPriceTips() {
                bis.clearPriceInput();
            }

            @Override
            public void dismissAmountTips() {
                bis.clearAmountInput();
            }
        }, true);
        this.context = ctx;
        this.view = view;
        this.entrustView = bis;
    }

    protected abstract int getExceedMaxMessageId();

    /** The stock's lot ("" while unknown). */
    protected abstract String getUnit();

    protected abstract int getPriceHintId();

    protected abstract int getAmountHintId();

    /** Whether the price of the quote needs no warning. */
    protected abstract boolean isPriceValid(StockGroupPriceData priceData);

    protected abstract void initHelper(String stockNo);

    /** The stock's latest price came. */
    protected abstract void onQuoteChanged(QuoteResponse quote);

    @Override
    protected boolean isBuy() {
        // With no helper yet, the side defaults to buying, which matches the "B" that send uses.
        return helper == null || "B".equals(helper.direction);
    }

    @Override
    protected int getLot() {
        // The lot comes from getUnit. An empty, non-numeric, zero or negative unit falls back to
        // the superclass lot; for example, unit "500" gives 500 and unit "" gives the default.
        try {
            int lot = Integer.parseInt(getUnit().trim());
            return lot > 0 ? lot : super.getLot();
        } catch (RuntimeException e) {
            return super.getLot();
        }
    }

    private void send(short type, String market, String code, String price, String amount, String orderType) {
        // All three request kinds share this builder. Fields a kind does not need are passed as
        // empty strings, and the side falls back to "B" when there is no helper.
        TradeNetworkRequest request = new TradeNetworkRequest(new GgtTradeRequest(type, market, code, price, amount,
                helper == null ? "B" : helper.direction, orderType).build(), 0, null, false);
        // The request is recorded before it is sent, so a reply that arrives at once is still
        // accepted.
        synchronized (pending) {
            pending.add(request);
        }
        NetworkManager.getInstance().send(request, false, this);
    }

    @Override
    public boolean accept(ResponseInterceptor request) {
        synchronized (pending) {
            // The request is removed, not just checked, so each one is accepted only once. A
            // repeated or unknown request returns false.
            return pending.remove(request);
        }
    }

    /** Loads a stock's trade data; its price and lot come back to the panel. */
    @Override
    public void loadStock(String stockCode) {
        // An empty or null code sends nothing, so the panel's stock data stays as it was.
        if (!TextUtils.isEmpty(stockCode)) {
            send(GgtTradeRequest.STOCK_INFO, "", stockCode, "", "", "");
        }
    }

    @Override
    public boolean hasStock(String stockCode) {
        // Returns false until a stock-info reply succeeds, and false again after a failed reply
        // clears availableInfo.
        return availableInfo != null && availableInfo.getmZqdm().equals(stockCode);
    }

    @Override
    public void queryMaxBuy(String market, String price, String stockCode, String stockName, String orderType,
                            boolean refresh) {
        // Buy and sell send the same query; the direction that send adds tells them apart.
        // stockName and refresh are not used.
        send(GgtTradeRequest.MAX_QUANTITY, market, stockCode, price, "", orderType);
    }

    @Override
    public void queryMaxSell(String market, String price, String stockCode, String stockName, String orderType,
                             boolean refresh) {
        send(GgtTradeRequest.MAX_QUANTITY, market, stockCode, price, "", orderType);
    }

    /** The price or the order type changed: what may be traded is asked again. */
    @Override
    public void modifyOrder(String market, String stockCode, String stockName, String price, String orderType) {
        // A new query is sent only for the stock whose trade data is loaded, so an edit made
        // before the stock loads sends nothing.
        if (hasStock(stockCode)) {
            send(GgtTradeRequest.MAX_QUANTITY, market, stockCode, price, "", orderType);
        }
    }

    /** Checks an order's inputs, then asks the panel to confirm it. */
    @Override
    public void entrust(String stockCode, String price, String amount, StockGroupPriceData priceData) {
        // The checks run in order and stop at the first failure: price, amount, the available
        // limit, then the quote's price warning, and only then the confirm dialog. Example: amount
        // "2500.7" with 2000 available compares 2500 with 2000 and shows the exceed hint. The
        // limit check is skipped when getAvailableAmount is negative, and a null priceData skips
        // the warning.
        BigDecimal priceValue = positive(price);
        BigDecimal amountValue = positive(amount);
        if (priceValue == null) {
            entrustView.setPriceHint(getPriceHintId());
        } else if (amountValue == null) {
            entrustView.setAmountHint(getAmountHintId());
        } else if (getAvailableAmount() >= 0 && amountValue.longValue() > getAvailableAmount()) {
            entrustView.setAmountHint(getExceedMaxMessageId());
        } else if (priceData != null && !isPriceValid(priceData)) {
            entrustView.showRiskDialog();
        } else {
            view.showConfirmDialog();
        }
    }

    private static BigDecimal positive(String value) {
        try {
            BigDecimal number = new BigDecimal(value.trim());
            // Null, unreadable, zero and negative values all become null, so one test covers both
            // empty and invalid inputs.
            return number.signum() > 0 ? number : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void placeOrder(String market, String entrustType, String price, String amount, String stockCode,
                           String orderType) {
        // entrustType is not part of the request; the side comes from helper.
        send(GgtTradeRequest.ENTRUST, market, stockCode, price, amount, orderType);
    }

    /** The HK connect buy and sell pages' entrust: the arguments in {@link #placeOrder}'s order. */
    @Override
    public void submitEntrust(String market, String entrustType, String price, String amount, String stockCode,
                              String orderType) {
        placeOrder(market, entrustType, price, amount, stockCode, orderType);
    }

    @Override
    public void setVolume(int volume) {
        entrustView.setAmountText(String.valueOf(volume));
    }

    @Override
    public void selectOrderType(com.elveza.stock.bean.Stock stock) {
        // Any change of order type re-enters the amount as if the amount keyboard's enter key were
        // pressed, with no stock passed.
        entrustView.onAmountKeyboardEnter(null);
    }

    @Override
    public void onResponse(TradeResponse response) {
        // Only network replies are handled; other responses are ignored.
        if (!(response instanceof TradeNetworkResponse)) {
            return;
        }
        TradeNetworkResponse reply = (TradeNetworkResponse) response;
        switch (reply.getHeader().getmMsgId()) {
            case GgtTradeRequest.STOCK_INFO: {
                QuoteResponse quote = new QuoteResponse(reply);
                if (quote.isSuccess()) {
                    // availableInfo is set before onQuoteChanged and the panel update, so both see
                    // the new stock.
                    availableInfo = quote.getStockInfo();
                    onQuoteChanged(quote);
                    entrustView.onStockInfo(availableInfo);
                } else {
                    // A failed reply forgets the stock, which also stops modifyOrder from asking
                    // for it.
                    availableInfo = null;
                    entrustView.showUnsupportedStock();
                }
                break;
            }
            case GgtTradeRequest.MAX_QUANTITY: {
                // The body holds three text fields, read in order with lengths 32, 32 and 4. The
                // first is the available amount, and the other two are handed on to
                // onAvailableAssets.
                final String[] max = new String[3];
                CommonResponse answer = new CommonResponse() {
                    @Override
                    protected void readBody(TradeDataReader dr) {
                        max[0] = dr.readText(32);
                        max[1] = dr.readText(32);
                        max[2] = dr.readText(4);
                    }
                };
                answer.parse(reply);
                if (answer.isSuccess()) {
                    setAvailableAmount(max[0]);
                    entrustView.onAvailableAmount(max[0], helper == null ? "B" : helper.direction, "");
                    entrustView.onAvailableAssets(max[1], max[2]);
                } else {
                    // A failed query resets the available amount to empty and clears the shown
                    // assets before showing the server's message.
                    setAvailableAmount("");
                    entrustView.clearAvailableAssets();
                    entrustView.showTip(answer.getMessage());
                }
                break;
            }
            case GgtTradeRequest.ENTRUST: {
                final BuySellEntrust entrust = new BuySellEntrust();
                CommonResponse answer = new CommonResponse() {
                    @Override
                    protected void readBody(TradeDataReader dr) {
                        // The entrust number is the only field read; it is stored on the result
                        // passed to the panel.
                        entrust.setmWtbh(dr.readText(32));
                    }
                };
                answer.parse(reply);
                if (answer.isSuccess()) {
                    entrustView.showEntrustSuccess();
                    entrustView.onEntrustResult(entrust);
                } else {
                    entrustView.onEntrustError(answer.getMessage());
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onError(Exception exception, com.elveza.android.trade.model.HttpHandler handler) {
        // Any network error is shown as an entrust error, whichever request it belongs to.
        entrustView.onEntrustError(exception.getMessage());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing pending makes accept refuse replies to requests sent before destroy.
        synchronized (pending) {
            pending.clear();
        }
    }
}
