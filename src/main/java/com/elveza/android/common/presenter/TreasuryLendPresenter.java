/*
 * Presenter for a lending screen in the bond trade UI: it computes amounts and quantities with a
 * fee rate and unit chosen by whether the exchange is "SH", and checks that the lent amount is a
 * multiple of the market's unit. The rate request sent from clear() comes back to onResponse as
 * message id 366, and the result goes to the KeyboardStateListener registered with
 * setLendRateView. checkAccount reports true until a successful rate reply has stored a value, and
 * validateInput asks for confirmation without the base class's risk dialog branch.
 */
package com.elveza.android.common.presenter;

import android.text.TextUtils;

import com.elveza.android.common.view.KeyboardStateListener;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.service.trade.common.TradeValueUtil;
import com.elveza.service.trade.req.stock.StockCodeReq;
import com.elveza.service.trade.fund.LendRateResult;

/**
 * 拆借
 * 
 */
public class TreasuryLendPresenter extends BasePresenter implements AccountPresenter2 {

    /**
     * Receives the rate results and the max amount request; each use is skipped while it is null.
     */
    private KeyboardStateListener resultView;
    private String rate = "";
    private String interest = "";
    private String term = "";

    /**
     * Called from the base constructor; AmountCalculator ignores the market argument.
     */
    @Override
    protected void initCalculator(String exchangeType) {
        calculator = new AmountCalculator();
    }

    @Override
    public void showBuyAmount(String price, int quantity) {
        if (isPriceValid()) {
            // The fee rate from TradeValueUtil depends on whether the exchange is "SH", unlike the
            // base class, which passes an empty rate.
            String buyAmount = calculator.calcBuyAmount(price, quantity, TradeValueUtil.getFeeRate(isShanghaiMarket()));
            messageView.showAmount(buyAmount);
        }
    }

    @Override
    public void showSellAmount(String price, int quantity) {
        if (isPriceValid()) {
            String sellAmount = calculator.calcSellAmount(price, quantity, TradeValueUtil.getFeeRate(isShanghaiMarket()));
            messageView.showAmount(sellAmount);
        }
    }

    /**
     * Works from availableFunds rather than the base class's quota and uses the market unit from
     * TradeValueUtil. Empty results, or a maximum of "0" while funds are not "0", show the input
     * without a check; otherwise a value above the maximum raises the warning. Exceptions are
     * swallowed and nothing is shown.
     */
    @Override
    public void checkMaxAmount(String targetValue) {
        try {

            boolean isShanghai = isShanghaiMarket();

            String maxQuantity = calculator.calcMaxQuantity(availableFunds, 1, TradeValueUtil.getUnit(isShanghai));

            String inputAmount = calculator.calcInputQuantity(targetValue, TradeValueUtil.getUnit(isShanghai));

            if (TextUtils.isEmpty(inputAmount) || TextUtils.isEmpty(maxQuantity)
                    || ("0".equals(maxQuantity) && !"0".equals(availableFunds))) {
                messageView.showQuantity(inputAmount);
                return;
            }

            int ret = BigDecimalUtils.compare(inputAmount, maxQuantity);
            if (ret > 0) {
                messageView.showWarning(getExceedMaxMessageId());
            } else {
                messageView.showQuantity(inputAmount);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void calcAmount(String entrustQuantity) {

        boolean isShanghai = isShanghaiMarket();
        String curEntrustAmount = calculator.calcEntrustQuantity(entrustQuantity, TradeValueUtil.getUnit(isShanghai));
        messageView.showQuantity(curEntrustAmount);
    }

    @Override
    public void showMaxVolume(int percent) {

        boolean isShanghai = isShanghaiMarket();
        String maxVolume = calculator.calcMaxQuantity(availableFunds, percent, TradeValueUtil.getUnit(isShanghai));
        messageView.showQuantity(maxVolume);
    }

    /**
     * 是否上海市场
     */
    private boolean isShanghaiMarket() {
        // exchange is set by submitOrder and emptied by reset, so before that every
        // market-dependent value uses the non-Shanghai branch.
        return "SH".equals(exchange);
    }

    /**
     * Funds from the assets reply are formatted as a volume for the current market before they are
     * stored and shown.
     */
    @Override
    protected String adjustAmount(String totalMoney) {
        return TradeValueUtil.formatVolume(totalMoney, isShanghaiMarket());
    }

    @Override
    public void setLendRateView(KeyboardStateListener view) {
        resultView = view;
    }

    /** The panel (re)loads its stock: it asks the lending terms, or with them the most that may be lent. */
    @Override
    public void loadTradeInfo(String stockCode, String stockName, String price, String market, String lastPrice,
                              String prevClose) {
        // The base class loads the stock first; the listener then gets the price as the request
        // for the maximum amount.
        super.loadTradeInfo(stockCode, stockName, price, market, lastPrice, prevClose);
        if (resultView != null) {
            resultView.onMaxAmountRequested(price);
        }
    }

    /**
     * Sends the rate request for the current stockCode and marketType; the reply comes back as
     * message id 366 in onResponse.
     */
    @Override
    public void clear() {
        // 获取利率
        StockCodeReq request = new StockCodeReq(stockCode, marketType);
        TradeNetworkRequest command = new TradeNetworkRequest(request.buildRequest(), 0, null, false);
        if (canSendRequest()) {
            NetworkManager.getInstance().send(command, false, this);
        }

    }

    @Override
    public void onResponse(TradeResponse response) {
        // Runs first so the base handling of entrust, account info and assets replies still
        // happens before the rate check.
        super.onResponse(response);
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tradeResponse = (TradeNetworkResponse) response;

            if (tradeResponse.getHeader().getmMsgId() == 366) {
                // 利率
                LendRateResult result = new LendRateResult(tradeResponse);
                // The three values are stored only when a listener is set, so without a listener
                // rate stays empty and checkAccount keeps returning true. The getters are assigned
                // to the fields and passed on in the order shown.
                if (result.isSuccess()) {
                    if (resultView != null) {
                        rate = result.getDayCount();
                        interest = result.getLendCycle();
                        term = result.getRate();

                        resultView.onLendRateLoaded(rate, interest, term);
                    }

                } else {
                    if (resultView != null) {
                        resultView.onLendRateFailed(result.getMessage());
                    }
                }
            }

        }
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.treasury_bonds_trade_lend_money_noempty_message;
    }

    @Override
    protected int getExceedMaxMessageId() {
        return R.string.treasury_bonds_trade_lend_money_exceed_max_message;
    }

    /**
     * Checks run in order: the funds limit first, then the Shanghai large unit or the other
     * market's small unit, returning after the first warning; the warning is cleared only when all
     * pass. An empty amount skips both unit checks.
     */
    @Override
    public void checkAmount(String entrustAmount) {

        if (exceedsFunds(entrustAmount, availableFunds)) {
            messageView.showWarning(getExceedMaxMessageId());
        } else {
            if (isShanghaiMarket() && !TextUtils.isEmpty(entrustAmount)
                    && !isDivisible(entrustAmount, TradeValueUtil.largeUnit)) {
                messageView.showWarning(R.string.treasury_bonds_trade_lend_money_sh_exact_division_message);
                return;
            }

            if (!isShanghaiMarket() && !TextUtils.isEmpty(entrustAmount)
                    && !isDivisible(entrustAmount, TradeValueUtil.smallUnit)) {
                messageView.showWarning(R.string.treasury_bonds_trade_lend_money_sz_exact_division_message);
                return;
            }

            messageView.clearWarning();
        }
    }

    /**
     * Both strings must be integers: "2500" with unit "1000" gives 500 as the remainder and so
     * false, while "1000.5" or a unit of "0" throw, are caught, and also give false.
     */
    protected boolean isDivisible(String entrustAmount, String unit) {
        boolean divisible = false;
        try {
            int amount = Integer.valueOf(entrustAmount);
            int largeUnit = Integer.valueOf(unit);
            divisible = amount % largeUnit == 0;
        } catch (Exception ignored) {
        }
        return divisible;
    }

    /**
     * The argument is ignored; the result is true while no rate has been stored.
     */
    @Override
    public boolean checkAccount(String exchangeCode) {
        return TextUtils.isEmpty(rate);
    }

    /**
     * Same order of checks as the base class, but it has its own empty price message and always
     * opens the plain confirm dialog.
     */
    @Override
    public void validateInput(String stockCode, String price, String entrustAmount) {
        if (!checkEmpty(stockCode, R.string.trade_stockcode_noempty_message)) {

            if (TextUtils.isEmpty(price) && isPriceValid()) {
                messageView.showToast(R.string.treasury_bonds_trade_nhsyl_noempty_message);
            } else if (!checkEmpty(entrustAmount, getEmptyMessageId())) {
                view.showConfirmDialog();
            }
        }
    }
}
