/*
 * Drives a Hong Kong stock order screen: it looks up stocks locally, queries stock info, buy/sell
 * counts, positions and usable money, and submits orders through HkTradeApi. Each query stores the
 * request id it gets back. onEvent, called through EventBus, acts only on results whose type and
 * id match the latest query of that kind and pushes them to the view. The quantities it keeps
 * (availableQty, cashQty, marginQty) feed the ratio, validation and quantity-limit helpers, which
 * use the account-specific AmountCalculatorContract that subclasses create in createHelper.
 */
package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.common.constants.TradeAccountType;
import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.EditTextStockQueryNew;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.LogHelper;
import com.elveza.config.HKQuotaConfig;
import com.elveza.home.config.AppConfig;
import com.elveza.service.hk.trade.api.HkTradeApi;
import com.elveza.service.hk.trade.bean.BuySellCount;
import com.elveza.service.hk.trade.bean.BuySellEntrust;
import com.elveza.service.hk.trade.bean.Position;
import com.elveza.service.hk.trade.bean.StockInfo;
import com.elveza.service.hk.trade.bean.UsableMoneyResult;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.hk.trade.event.HkTradeEvent;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.hk.trade.request.BaseRequest;
import com.elveza.service.hk.trade.request.BuySellCountRequest;
import com.elveza.service.hk.trade.request.EntrustRequest;
import com.elveza.service.hk.trade.request.PositionRequest;
import com.elveza.service.hk.trade.request.StockInfoRequest;
import com.elveza.service.hk.trade.request.UsableMoneyRequest;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public abstract class HkTradeBasePresenter extends AbstractPresenter implements TradePresenter {
    protected TradeView2 view;
    protected StockInfo stockInfo;
    protected String accountId;
    /**
     * The latest request id of each query kind; a newer query overwrites it, so results from older
     * queries of that kind are dropped in onEvent.
     */
    private int stockInfoRequestId;
    private int quotaRequestId;
    private int usableMoneyRequestId;
    private int orderRequestId;
    private int positionRequestId;
    /**
     * Cash and margin buyable quantities, filled only by the buy/sell count reply; they stay null
     * until that reply arrives.
     */
    private String cashQty;

    /**
     * Code of the last stock-info query; reset clears it and queryStockInfo sets it even when no
     * request is sent.
     */
    private String lastCode = "";

    /**
     * Called from setAccountId so that presenterHelper matches the account; every quantity and
     * price helper here needs presenterHelper set first.
     */
    protected abstract void createHelper(String accountId);

    protected AmountCalculatorContract presenterHelper;

    protected abstract int getAmountHintResId();

    private String marginQty;

    public HkTradeBasePresenter(TradeView2 view, TradeBaseView baseView) {
        setBaseView(baseView);
        setView(view);
        // Registration lets onEvent receive HkTradeEvent results; unregisterBus must be called to
        // undo it.
        EventBus.getDefault().register(this);
    }

    public void setView(TradeView2 view) {
        this.view = view;
    }

    public void setAccountId(String accountId) {
        // A null or empty id is ignored, so the previous account and helper stay in place.
        if (accountId != null && accountId.length() > 0) {
            this.accountId = accountId;
            createHelper(accountId);
        }
    }

    @Override
    public boolean isCodeChanged(String code) {
        // Also reports a change when the code is the same but no stock info has arrived yet, for
        // example right after queryStockInfo cleared it.
        return (lastCode == null || !lastCode.equals(code) || stockInfo == null);
    }

    @Override
    public boolean isQuantityEmpty() {
        return (availableQty == null || availableQty.length() == 0);
    }

    @Override
    public boolean isQuantityValid(String quantity) {
        // True only for a quantity above the cash quantity and at most the margin quantity, with
        // margin trading on. With cash 1000, margin 3000: 2000 passes, 500 and 3500 fail. Null or
        // unparsable values fail through the catch.
        boolean isValid = false;
        try {
            if (quantity == null || "0".equals(quantity)) {
                isValid = false;
            } else if (BigDecimalUtils.compare(quantity, cashQty) == 1
                    && BigDecimalUtils.compare(quantity, marginQty) <= 0
                    && HKQuotaConfig.hkMarginTradeOn.getDefaultConfig()) {
                isValid = true;
            } else {
                isValid = false;
            }
        } catch (Exception e) {
            isValid = false;
        }

        return isValid;
    }

    //判断是否输入了最多可卖数量
    @Override
    public void submitQuantity(String quantity) {
        try {
            // amountString is the full (ratio 1) quantity for the unit. The tip is skipped when
            // that comes out as "0" while availableQty itself is not "0", and the normalised
            // quantity is set instead.
            String amountString = presenterHelper.getQuantityByRatio(availableQty, 1, getUnitText());
            String qty = presenterHelper.normalizeQuantity(quantity, getUnitText());

            if (isExceeded(qty, amountString) && (!"0".equals(amountString) || "0".equals(availableQty))) {
                baseView.showExceedTip(getSellExceedMsgResId());
            } else {
                baseView.setQuantity(qty);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fillQuantityByRatio(String ratio) {
        // The helper turns the ratio into a quantity for the current unit, and the result replaces
        // the view's quantity.
        String qty = presenterHelper.adjustQuantity(ratio, getUnitText());
        baseView.setQuantity(qty);
    }

    @Override
    public void increasePrice(String percent, int level) {
        String price = presenterHelper.raisePrice(percent, level, getLastPrice());
        baseView.setPrice(price);
    }

    @Override
    public void decreasePrice(String percent, int level) {
        String price = presenterHelper.lowerPrice(percent, level, getLastPrice());
        baseView.setPrice(price);
    }

    @Override
    public void fillAvailableQuantity(int ratio) {
        String amountString = presenterHelper.getQuantityByRatio(availableQty, ratio, getUnitText());
        baseView.setRatioQuantity(amountString);
    }

    @Override
    public void fillCashQuantity(int ratio) {
        String amountString = presenterHelper.getQuantityByRatio(cashQty, ratio, getUnitText());
        baseView.setRatioQuantity(amountString);
    }

    @Override
    public String[] getRatioQuantities(int[] mRatio, boolean canBuy) {
        // A null ratio array gives an empty result. Buy mode uses cashQty and sell mode uses
        // availableQty, and each entry shows "-" while that quantity is still null.
        String[] totalQuantity = mRatio != null ? new String[mRatio.length] : new String[0];
        for (int i = 0; i < totalQuantity.length; i++) {
            if (canBuy) {
                if (cashQty == null) {
                    totalQuantity[i] = "-";
                } else {
                    totalQuantity[i] = presenterHelper.getQuantityByRatio(cashQty, mRatio[i], getUnitText());
                }
            } else {
                if (availableQty == null) {
                    totalQuantity[i] = "-";
                } else {
                    totalQuantity[i] = presenterHelper.getQuantityByRatio(availableQty, mRatio[i], getUnitText());
                }
            }
        }
        return totalQuantity;
    }

    protected boolean checkPrice(StockGroupPriceData grid) {
        return false;
    }

    private String getLastPrice() {
        // Gives "" before stock info arrives; raisePrice and lowerPrice receive that empty string.
        return stockInfo == null ? "" : stockInfo.getmZxcj();
    }


    @Override
    public void checkOrder(String stockCode, String price, String amount, StockGroupPriceData grid) {
        // Checks run in order and stop at the first failure, and each failing check shows its own
        // tip: empty code, empty price, non-positive or non-numeric price, empty amount,
        // non-positive or non-numeric amount. Only then is checkPrice asked whether to warn or
        // confirm.
        if (isPriceOnly()) {
            view.showRestrictedTip();
        } else {
            if (!checkEmpty(stockCode, R.string.trade_stockcode_noempty_message) && !checkEmpty(price, getPriceHintResId())
                    && isPositive(price, R.string.trade_tips_price_zero, R.string.trade_price_invalidate_tips) && !checkEmpty(amount, getAmountHintResId())
                    && isPositive(amount, getAmountHintResId(), R.string.trade_amount_invalidate_tips)) {
                if (checkPrice(grid)) {
                    view.showPriceWarning();
                } else {
                    view.showConfirmDialog();
                }
            }
        }
    }

    private boolean isPositive(String target, int tip, int tipInvalidate) {
        try {
            // Unparsable text throws and shows tipInvalidate. "0" or "-5" parse and show tip.
            if (Double.valueOf(target) <= 0) {
                baseView.showTip(tip);
                return false;
            } else {
                return true;
            }
        } catch (Exception exception) {
            baseView.showTip(tipInvalidate);
            return false;
        }
    }

    private boolean checkEmpty(String target, int tip) {
        if (TextUtils.isEmpty(target)) {
            baseView.showTip(tip);
            return true;
        } else {
            return false;
        }
    }

    /* stock info query begin */
    @Override
    public void reset() {
        // Clearing stockInfo and lastCode makes isCodeChanged true for any later code.
        stockInfo = null;
        availableQty = "";
        lastCode = "";
        baseView.clearInput();
    }

    @Override
    public void onStockSelected(Stock stock) {
        baseView.setHintText("");
    }
    /* stock info query end */

    @Override
    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    //股票列表查询
    @Override
    public ArrayList<EditTextStockQueryNew.StockSearchResult> searchStocks(String target) {
        ArrayList<EditTextStockQueryNew.StockSearchResult> result = new ArrayList<>();
        StockDataBaseHelper.StockRecord stock;
        int market;
        // The SPECIAL account searches market 3 and all other accounts search market 2.
        if (TradeAccountType.SPECIAL.equals(accountId)) {
            market = 3;
        } else {
            market = 2;
        }
        List<StockDataBaseHelper.StockRecord> stocks = StockDataBaseHelper.getInstance().queryStockList(target, market);
        String code, name, marketFlag;
        EditTextStockQueryNew.StockSearchResult temp;

        int size = 0;
        if (stocks != null && (size = stocks.size()) > 0) {
            for (int i = 0; i < size; i++) {
                stock = stocks.get(i);
                code = stock.code;
                if (stock.name != null) {
                    // The pattern removes every whitespace character, so a name with spaces is
                    // shown without them.
                    name = stock.name.replaceAll("\\s*", "");
                } else {
                    name = null;
                }
                marketFlag = StockDataBaseHelper.getStockMarketFlagUseResult(AppContext.getContext(), stock);
                LogHelper.Logger.info("stockquery result..:" + stock.market, marketFlag + ">>>>>" + code + ">>>>" + name);

                // Records with no market flag are left out of the results.
                if (marketFlag != null) {
                    temp = new EditTextStockQueryNew.StockSearchResult();
                    temp.code = code;
                    temp.pinyin = stock.pinyin;
                    temp.name = name;
                    temp.marketName = StockDataBaseHelper.getMarketTypeName(stock);
                    temp.marketFlag = marketFlag;
                    result.add(temp);
                }
            }
        }

        return result;
    }

    public void onEvent(HkTradeEvent result) {
        // Each branch needs both the matching type and the request id of the latest query of that
        // kind.
        if ((result.type == HkTradeApi.TYPE_STOCK_INFO) && (stockInfoRequestId == result.requestId)) {
            if (result.success) {
                List<StockInfo> stocks = (List<StockInfo>) result.data;
                if (stocks != null && stocks.size() > 0) {
                    stockInfo = stocks.get(0);
                    // A shown stock returns early without hideLoading. In price-only mode the
                    // restricted tip is shown and loading is hidden, as it is for an empty or
                    // failed result.
                    if (!isPriceOnly()) {
                        view.showStockInfo(stockInfo);
                        return;
                    }
                    view.showRestrictedTip();
                }
                view.hideLoading();
            } else {
                view.hideLoading();
            }
        } else if ((result.type == HkTradeApi.TYPE_BUY_SELL_COUNT) && (quotaRequestId == result.requestId)) {
            if (result.success) {
                List<BuySellCount> stocks = (List<BuySellCount>) result.data;
                if (stocks != null && stocks.size() > 0) {
                    cashQty = stocks.get(0).getmXjkmsl();
                    marginQty = stocks.get(0).getmRzkmsl();

                    // MarginTradeOn打开时,可买、可卖显示融资可卖，融资可买较大的那个值
                    //否则可买、可卖显示现金可购，现金可卖
                    try {
                        // With margin trading on, the larger of margin and cash is offered. Cash
                        // 1000 and margin 3000 give 3000; with margin off, or if the comparison
                        // throws, cash is used.
                        if (BigDecimalUtils.compare(marginQty, cashQty) == 1
                                && HKQuotaConfig.hkMarginTradeOn.getDefaultConfig()) {
                            availableQty = marginQty;
                        } else {
                            availableQty = cashQty;
                        }
                    } catch (Exception e) {
                        availableQty = cashQty;
                    }
                    view.showAvailableQuantity(availableQty, cashQty, marginQty);
                } else {
                    view.showAvailableQuantity("0", "0", "0");
                }
            } else {
                view.showAvailableQuantity("0", "0", "0");
            }
        } else if ((result.type == HkTradeApi.TYPE_POSITION) && (positionRequestId == result.requestId)) {
            if (result.success) {
                List<Position> positions = (List<Position>) result.data;
                if (positions != null && positions.size() > 0) {
                    // The first position's available quantity becomes the sellable amount. Cash
                    // and margin are shown as "0" because they apply only to buying.
                    availableQty = positions.get(0).getmKysl();
                    view.showAvailableQuantity(availableQty, "0", "0");
                } else {
                    view.showAvailableQuantity("0", "0", "0");
                }
            } else {
                view.showAvailableQuantity("0", "0", "0");
            }
        } else if ((result.type == HkTradeApi.TYPE_USABLE_MONEY) && (usableMoneyRequestId == result.requestId)) {
            if (result.success) {
                List<UsableMoneyResult> requests = (List<UsableMoneyResult>) result.data;
                if (requests != null && requests.size() > 0) {
                    // Shows the buyable money with the currency type of the first result. An empty
                    // or failed result only hides loading.
                    String money = requests.get(0).getKygml();
                    view.showUsableMoney(money, requests.get(0).getHblx());
                } else {
                    view.hideLoading();
                }
            } else {
                view.hideLoading();
            }
        } else if ((result.type == HkTradeApi.TYPE_ENTRUST) && (orderRequestId == result.requestId)) {
            if (result.success) {
                List<BuySellEntrust> requests = (List<BuySellEntrust>) result.data;
                if (requests != null && requests.size() > 0) {
                    // Only the first entrust record is passed on. An empty success list reaches
                    // neither callback.
                    view.onEntrustSuccess(requests.get(0));
                }
            } else {
                view.onEntrustFailed(result.message);
            }
        }
    }

    protected boolean isPriceOnly() {
        return false;
    }

    //向服务器拉取股票信息
    @Override
    public void queryStockInfo(String marketType, String stockCode, String tradeType, String accountId, String level) {
        // stockInfo is cleared before sending, so getLastPrice and getUnitText fall back to empty
        // until the reply arrives. The request uses this presenter's stored account id, not the
        // parameter.
        stockInfo = null;
        if (!TextUtils.isEmpty(stockCode)) {
            StockInfoRequest rq = new StockInfoRequest("", stockCode);
            rq.setAccountId(this.accountId);
            stockInfoRequestId = HkTradeApi.getInstance().queryStockInfo(AppConfig.getInstance().getCurrentEnv(), rq).id;
        }
        lastCode = stockCode;
    }

    //向服务器获取可买可卖数量
    @Override
    public void queryBuySellCount(String stockAccount, String stockCode, String price, String tradeType, String amount, boolean cansell) {
        if (!cansell) {//可买/得手续费查询，
            // The currency type comes from the current stock info, or "" before it arrives. A
            // query is sent only when cansell is false.
            String hbdh = stockInfo == null ? "" : stockInfo.getmHblx();

            BaseRequest rq = new BuySellCountRequest(HkTradeAccountManager.getInstance().getCurrentFundId(), "", stockCode, amount, "", hbdh, price);
            rq.setAccountId(accountId);
            quotaRequestId = HkTradeApi.getInstance().queryBuySellCount(AppConfig.getInstance().getCurrentEnv(), rq).id;
        }
    }

    //查询持仓可用数量
    @Override
    public void queryPosition(String stockAccount, String stockAccount2, String stockCode, String tradeType, String amount, boolean canBuy) {
        // A position query is sent only for selling, when canBuy is false.
        if (!canBuy) {
            BaseRequest rq = new PositionRequest();
            rq.setStockCode(stockCode);
            ((PositionRequest) rq).setFundId(HkTradeAccountManager.getInstance().getCurrentFundId());
            rq.setAccountId(accountId);
            positionRequestId = HkTradeApi.getInstance().queryPosition(AppConfig.getInstance().getCurrentEnv(), rq).id;
        }

    }

    //查询可购买或者可转入数量
    @Override
    public void queryUsableMoney(String stockCode) {
        UsableMoneyRequest rq = new UsableMoneyRequest(
                HkTradeAccountManager.getInstance().getCurrentFundId(), stockCode);
        usableMoneyRequestId = HkTradeApi.getInstance().queryUsableMoney(AppConfig.getInstance().getCurrentEnv(), rq).id;
    }

    @Override
    public void onQuoteUpdated(String price, String extra) {

    }

    //提交委托下单
    @Override
    public void submitEntrust(String stockAccount, String stockCode, String price, String tradeType, String amount, String marketType) {
        // Every order uses the buy/sell entrust kind from HkTradeDict; the stored id lets onEvent
        // report the outcome to the view.
        BaseRequest rq = new EntrustRequest(stockCode, "", price, tradeType, HkTradeDict.wtlx_buy_sell.getValue(), marketType, amount);
        rq.setAccountId(accountId);
        orderRequestId = HkTradeApi.getInstance().submitEntrust(AppConfig.getInstance().getCurrentEnv(), rq).id;
    }
}
