/*
 * Presenter for a stock trade entry screen: it builds order, quote and assets requests, sends them
 * through the shared NetworkManager, and turns the replies into calls on the TradeView and the
 * inherited messageView. Account info replies fill the market, exchange flag and code, account
 * code, lot size and available quota, and later calls read these fields: validateInput picks the
 * confirm dialog, the quantity helpers pick a lot size, and getMaskedAccount decodes the account.
 * A pending order set by setPendingOrder replaces the user's price and quantity in the outgoing
 * requests while its code matches. Subclasses supply the calculator, message ids and the
 * exchange-type formatting.
 */
package com.elveza.android.common.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elveza.android.common.view.TradeView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeResponseListener;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.util.TradeDeviceUtil;
import com.elveza.android.trade.widget.EditTextStockQueryNew;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.Assets;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.req.stock.AssetsRequest;
import com.elveza.service.trade.req.stock.EntrustCheckRequest;
import com.elveza.service.trade.req.stock.EntrustSubmitRequest;
import com.elveza.service.trade.fund.AccountInfoResponse;
import com.elveza.service.trade.fund.AssetsResponse;
import com.elveza.service.trade.fund.EntrustResponse;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTradePresenter extends BaseMessagePresenter implements EntrustPresenter, TradeResponseListener {
    /**
     * Set only from the account info reply; validateInput shows the risk dialog with it when
     * exchangeFlag is "Z".
     */
    private String exchangeCode;
    private String exchangeFlag;
    protected String exchange;
    protected String stockCode;
    protected String availableFunds;
    protected TradeView view;
    protected String marketType;
    protected EntrustTypeDialog.EntrustTypeDict entrustType;
    protected String prevStockCode;
    /**
     * When true and pendingCode equals the requested code, requestQuote and submitOrder send
     * pendingPrice and pendingQuota instead of the caller's values; setPendingOrder turns it on
     * and resetSubscribed turns it off.
     */
    protected boolean subscribed;
    protected String pendingCode;
    protected String pendingPrice;
    protected String pendingQuota;
    protected EntrustCalculator calculator;
    /**
     * Encoded account from the account info reply; getMaskedAccount and formatAccount decode it
     * and return "" while it is empty.
     */
    private String accountCode;
    /**
     * Raw lot size text from the account info reply; read it through getLotSize, which turns empty
     * or non-integer text into "0".
     */
    private String lotSize = "0";
    private String extraInfo;

    /**
     * Registration with NetworkManager happens only when the device passes canSendRequest, so
     * unregister checks the same condition. initCalculator runs here, before any subclass field
     * initializers, so an override must not depend on its own fields.
     */
    public BaseTradePresenter() {
        if (canSendRequest()) {
            NetworkManager.getInstance().register(this);
        }
        initCalculator("");
    }

    /**
     * Shows one toast and stops at the first empty field; only when the code, price (if prices
     * apply) and amount are all filled does it open a dialog.
     */
    @Override
    public void validateInput(String stockCode, String price, String entrustAmount) {
        if (!checkEmpty(stockCode, R.string.trade_stockcode_noempty_message)) {
            if (TextUtils.isEmpty(price) && isPriceValid()) {
                messageView.showToast(getPriceEmptyMessageId());
            } else if (!checkEmpty(entrustAmount, getEmptyMessageId())) {
                // Both values come from the last account info reply, so the risk dialog is only
                // possible after that reply has arrived.
                if ("Z".equals(exchangeFlag)
                        && !TextUtils.isEmpty(exchangeCode)) {
                    view.showRiskConfirmDialog(exchangeCode);
                } else {
                    view.showConfirmDialog();
                }
            }
        }
    }

    protected abstract int getEmptyMessageId();

    /**
     * The exchangeType argument is used only for the account type and the HK flag; the market
     * comes from the marketType field, which is filled from the stock code only when it is still
     * null or empty.
     */
    @Override
    public void requestQuote(String stockCode, String price, String entrustAmount,
                             String exchangeType) {

        String accountType = formatCode(exchangeType);

        if (marketType == null || marketType.equals("")) {
            marketType = TradeRule.getMarketWithCode(stockCode);
        }

        String stockHolder = TradeRule.getStockHolderWithMarket(marketType);

        // For entrust types without a price the request carries an empty price.
        if (!isPriceValid()) {
            price = "";
        }

        // Any exchangeType starting with "HK" sends flag 1, anything else (including null) sends
        // 0.
        boolean ishk = false;
        if (exchangeType != null && exchangeType.startsWith("HK")) {
            ishk = true;
        }

        TradeRequest request;

        // A pending order only replaces the values when its code equals the requested code, so
        // changing the stock falls back to the caller's price and amount.
        if (subscribed && pendingCode != null && pendingCode.equals(stockCode)) {
            request = new EntrustSubmitRequest(accountType, marketType, stockHolder, stockCode,
                    isPriceValid() ? pendingPrice : "", pendingQuota, ishk ? 1 : 0).buildRequest();
        } else {
            request = new EntrustSubmitRequest(accountType, marketType, stockHolder, stockCode, price,
                    entrustAmount, ishk ? 1 : 0).buildRequest();
        }
        // Sent with the last constructor argument false, while submitOrder passes true.
        TradeNetworkRequest command = new TradeNetworkRequest(request, 0, null, false);

        if (canSendRequest()) {
            NetworkManager.getInstance().send(command, false, this);
        }
    }

    @Override
    public void resetSubscribed() {
        subscribed = false;
    }

    @Override
    public void setPendingOrder(String stockCode, String price, String quota) {
        this.subscribed = true;
        this.pendingCode = stockCode;
        this.pendingPrice = price;
        this.pendingQuota = quota;
    }


    /**
     * Stores the code and exchange and clears marketType, so the next requestQuote derives the
     * market from the code again until an account info reply sets it.
     */
    @Override
    public void submitOrder(String stockCode, String tradeType, String price,
                            String exchangeType, String lastPrice, String prevClose) {

        this.stockCode = stockCode;
        this.exchange = exchangeType;

        this.marketType = "";

        String accountType = formatCode(exchangeType);

        // When the entrust type has no price, the reference price is prevClose if
        // TradeRule.isShowYesterdayPrice accepts lastPrice, otherwise lastPrice itself.
        if (!isPriceValid()) {
            if (TradeRule.isShowYesterdayPrice(lastPrice)) {
                price = prevClose;
            } else {
                price = lastPrice;
            }
        } else {

            // A typed price must parse to a number above zero: "0", "-1", "" or "abc" all leave
            // isAboveZero false and the method returns without sending anything.
            boolean isAboveZero = false;
            try {
                if (!TextUtils.isEmpty(price)) {
                    isAboveZero = !(Double.parseDouble(price) <= 0);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (!isAboveZero) {
                return;
            }
        }

        boolean ishk = false;
        if (exchangeType != null && exchangeType.startsWith("HK")) {
            ishk = true;
        }

        TradeRequest tradeRequest;

        // An empty code sends nothing, although stockCode and exchange were already stored above.
        if (!TextUtils.isEmpty(stockCode)) {
            if (subscribed && pendingCode != null && pendingCode.equals(stockCode)) {
                tradeRequest = new EntrustCheckRequest(stockCode, tradeType, accountType, price,
                        ishk ? 1 : 0, pendingPrice, pendingQuota).buildRequest();
            } else {
                tradeRequest = new EntrustCheckRequest(stockCode, tradeType, accountType, price,
                        ishk ? 1 : 0).buildRequest();
            }
            TradeNetworkRequest command = new TradeNetworkRequest(tradeRequest, 0, null, true);
            if (canSendRequest()) {
                NetworkManager.getInstance().send(command, false, this);
            }
        }

    }

    /**
     * The request is built from the marketType field through TradeRule.marketToCurrency; the
     * exchangeType argument is not used. The reply arrives in onResponse under type 2001.
     */
    @Override
    public void queryAssets(String exchangeType) {

        TradeRequest request = new AssetsRequest((short) 2001,
                TradeRule.marketToCurrency(marketType)).buildRequest();
        TradeNetworkRequest command = new TradeNetworkRequest(request, 0, null);

        if (canSendRequest()) {
            NetworkManager.getInstance().send(command, false, this);
        }
    }

    @Override
    public void setView(TradeView view) {
        this.view = view;
    }

    /**
     * Every send, plus register and unregister, is gated on this check of the encoded device id
     * against HomeConfig2's allowed devices.
     */
    protected boolean canSendRequest() {
        return HomeConfig2.getConfig().isDeviceAllowed(TextEncoder.ByteEncoder.encode(
                DeviceUtils.DeviceIdProvider.getDeviceId(AppContext.getContext()).getBytes()));
    }

    /**
     * The entrust reply is matched on the header message id, while account info (2003) and assets
     * (2001) are matched on getMsgType; any other reply goes to onTradeResponse.
     */
    @Override
    public void onResponse(TradeResponse response) {

        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tradeResponse = (TradeNetworkResponse) response;

            LogHelper.Logger
                    .debug(tag,
                            tradeResponse.getHeader().getmPkgSize() + ">>>>>>>"
                                    + tradeResponse.getHeader().getmMsgId());

            if (tradeResponse.getHeader().getmMsgId() == 201) {
                EntrustResponse entrustResponse = new EntrustResponse(tradeResponse);
                LogHelper.Logger.debug(tag, entrustResponse.getMessage() + ">>>>>>>"
                        + entrustResponse.isSuccess());
                if (entrustResponse.isSuccess()) {
                    view.onEntrustSuccess(entrustResponse.getMessage());
                } else {
                    // Failures marked as timeouts are dropped without calling the view.
                    if (!entrustResponse.isTimeout()) {
                        view.onEntrustFailed(entrustResponse.getMessage());
                    }
                }
            } else if (tradeResponse.getMsgType() == 2003) {
                // These fields are overwritten from the reply before isSuccess is checked, so a
                // failed reply can also clear the market, exchange data, account and lot size.
                AccountInfoResponse accountResponse = new AccountInfoResponse(tradeResponse);
                marketType = accountResponse.getMarket();
                exchangeFlag = accountResponse.getExchangeFlag();
                exchangeCode = accountResponse.getExchangeCode();
                accountCode = accountResponse.getAccountCode();

                lotSize = accountResponse.getLotSize(); // 默认为0,表示用原计算逻辑
                extraInfo = accountResponse.getExtraInfo();

                if (accountResponse.isSuccess()) {
                    prevStockCode = stockCode;
                    availableQuota = accountResponse.getAvailableQuota();
                    if (!TextUtils.isEmpty(accountResponse.getAvailableQuota())) {
                        view.showAvailableQuota(accountResponse.getAvailableQuota());
                    } else {
                        view.showAvailableQuota(null);
                    }
                } else {
                    // 错误信息
                    if (accountResponse.getErrorCode() == -1) {
                        view.onAccountInfoFailed(null);
                    }
                }
            } else if (tradeResponse.getMsgType() == 2001) {
                AssetsResponse moneyResponse = new AssetsResponse(tradeResponse);

                if (moneyResponse.isSuccess()) {

                    // Only the first Assets entry is used; its getKyzj value passes through
                    // adjustAmount, and an empty or null list is reported as a failure with the
                    // reply's message.
                    if (moneyResponse.getAssetsList() != null && moneyResponse.getAssetsList().size() > 0) {
                        Assets assets = moneyResponse.getAssetsList().get(0);
                        availableFunds = adjustAmount(assets.getKyzj());
                        view.showAvailableFunds(availableFunds);
                    } else {
                        view.onAssetsFailed(moneyResponse.getMessage());
                    }
                } else {
                    view.onAssetsFailed(moneyResponse.getMessage());
                }

            } else {
                // the replies of the credit presenters, which take them as onTradeResponse
                onTradeResponse(response);
            }

        }

    }

    /**
     * Hook for subclasses to reformat the funds value before it is stored and shown; here it
     * returns the value unchanged.
     */
    protected String adjustAmount(String totalMoney) {
        return totalMoney;
    }

    @Override
    public void onError(Exception e, HttpHandler handler) {

    }

    @Override
    public boolean accept(ResponseInterceptor interceptor) {
        return true;
    }

    /**
     * The maximum uses "100" when getLotSize is "0", while the typed quantity uses the device
     * default lot size in that case. A warning appears only when exceedsFunds holds and either the
     * maximum is not "0" or the quota itself is "0"; with maximum "0" and quota "5000" the input
     * is shown. Any exception is swallowed and nothing is shown.
     */
    @Override
    public void checkMaxAmount(String targetValue) {
        try {
            String maxQuantity;

            if ("0".equals(getLotSize())) {
                maxQuantity = calculator.calcMaxQuantity(availableQuota, 1, "100");
            } else {
                maxQuantity = calculator.calcMaxQuantity(availableQuota, 1,
                        getLotSize());
            }

            String inputAmount;
            if ("0".equals(getLotSize())) {
                inputAmount = calculator.calcInputQuantity(targetValue, String.valueOf(TradeDeviceUtil.getDefaultLotSize(AppContext
                        .getContext())));
            } else {
                inputAmount = calculator.calcInputQuantity(targetValue, getLotSize());
            }

            if (exceedsFunds(inputAmount, maxQuantity)
                    && (!"0".equals(maxQuantity) || "0".equals(availableQuota))) {
                messageView.showWarning(getExceedMaxMessageId());
            } else {
                messageView.showQuantity(inputAmount);
            }

        } catch (Exception ignored) {
        }
    }


    /**
     * Rounds the typed quantity with the same lot size rule as the input quantity in
     * checkMaxAmount and shows the result.
     */
    @Override
    public void calcAmount(String entrustQuantity) {

        String curEntrustAmount;
        if ("0".equals(getLotSize())) {
            curEntrustAmount = calculator.calcEntrustQuantity(entrustQuantity,
                    String.valueOf(TradeDeviceUtil.getDefaultLotSize(AppContext.getContext())));
        } else {
            curEntrustAmount = calculator.calcEntrustQuantity(entrustQuantity, getLotSize());
        }
        messageView.showQuantity(curEntrustAmount);
    }

    /**
     * Passes an empty fee rate to the calculator; subclasses that charge a fee override this.
     * Nothing is shown for entrust types without a price.
     */
    @Override
    public void showBuyAmount(String price, int quantity) {
        if (isPriceValid()) {
            String buyAmount = calculator.calcBuyAmount(price, quantity, "");
            messageView.showAmount(buyAmount);
        }
    }

    @Override
    public void showSellAmount(String price, int quantity) {
        if (isPriceValid()) {
            String sellAmount = calculator.calcSellAmount(price, quantity, "");
            messageView.showAmount(sellAmount);
        }
    }

    /**
     * percent goes straight to calcMaxQuantity with the available quota; the lot size falls back
     * to "100" when getLotSize is "0".
     */
    @Override
    public void showMaxVolume(int percent) {


        String maxVolume;
        if ("0".equals(getLotSize())) {
            maxVolume = calculator.calcMaxQuantity(availableQuota, percent, "100");
        } else {
            maxVolume = calculator.calcMaxQuantity(
                    availableQuota, percent,
                    getLotSize());
        }

        messageView.showQuantity(maxVolume);

    }


    protected abstract void initCalculator(String market);

    /**
     * Clears the quota, exchange data and code and the input fields, but keeps marketType,
     * accountCode, lotSize and extraInfo from the last account info reply.
     */
    @Override
    public void reset() {
        this.availableQuota = "";
        this.exchangeFlag = "";
        this.exchangeCode = "";
        this.exchange = "";
        this.stockCode = "";
        messageView.clearInput();
    }

    /**
     * Stocks with market type 116 or 5 are ignored, and so is a null stock.
     */
    @Override
    public void onStockSelected(Stock stock) {
        if (stock != null && stock.getMarketType() != 116
                && stock.getMarketType() != 5) {
            messageView.setStockCode(stock.getStockNum());
        }
    }

    @Override
    public void unregister() {
        if (canSendRequest()) {
            NetworkManager.getInstance().unregister(this);
        }
    }

    /**
     * Returns an empty list, never null, when the lookup finds nothing. Names lose every
     * whitespace character, so "AB C" becomes "ABC". stock.market must be integer text, because
     * Integer.parseInt throws otherwise; records that isAllowedStock rejects or whose market flag
     * is null are skipped.
     */
    @Override
    public ArrayList<EditTextStockQueryNew.StockSearchResult> searchStocks(String s) {
        LogHelper.Logger.debug("stockquery result start..:", s);
        StockDataBaseHelper dbHelper = StockDataBaseHelper.getInstance();
        final ArrayList<EditTextStockQueryNew.StockSearchResult> searchResult = new ArrayList<>();
        List<StockDataBaseHelper.StockRecord> searchCodeList = dbHelper.queryStockList(s);

        if (searchCodeList != null && searchCodeList.size() > 0) {

            int size = searchCodeList.size();

            for (int i = 0; i < size; i++) {
                StockDataBaseHelper.StockRecord stock = searchCodeList.get(i);
                String pubStockCode = stock.code;
                String pubStockName;
                if (stock.name != null) {
                    pubStockName = stock.name.replaceAll("\\s*", "");
                } else {
                    pubStockName = stock.name;
                }

                boolean isAllowed = isAllowedStock(Integer.parseInt(stock.market),
                        stock.code);

                if (isAllowed) {
                    String pubStockMarket = StockDataBaseHelper.getStockMarketFlagUseResult(AppContext.getContext(), stock);
                    LogHelper.Logger.debug("stockquery result..:" + stock.market, pubStockMarket
                            + ">>>>>" + pubStockCode + ">>>>" + pubStockName);

                    if (pubStockMarket != null) {
                        EditTextStockQueryNew.StockSearchResult stockSearchResult = new EditTextStockQueryNew.StockSearchResult();

                        stockSearchResult.code = pubStockCode;
                        stockSearchResult.pinyin = stock.pinyin;
                        stockSearchResult.name = pubStockName;
                        stockSearchResult.marketTypeName = StockDataBaseHelper.getMarketTypeName(stock);
                        stockSearchResult.marketFlag = pubStockMarket;

                        searchResult.add(stockSearchResult);
                    }
                }
            }
        }
        return searchResult;
    }

    /**
     * 重写此方法来过滤掉不需要的股票
     */
    protected boolean isAllowedStock(int marketType, String code) {
        // Example: market 0 with code "399001" is rejected, market 1 with "000001" is rejected,
        // and market 116 is accepted for any code; any other market type is rejected.
        boolean isAllowed = (marketType == 0 && !code.startsWith("399"))
                || (marketType == 1 && !(code.startsWith("000")))
                || marketType == 116;
        return isAllowed;
    }

    /**
     * Returns true when the text is empty, after showing the toast, so callers continue only on
     * false.
     */
    protected boolean checkEmpty(String text, int emptyStrId) {
        boolean isInvalid = TextUtils.isEmpty(text);
        if (isInvalid) {
            messageView.showToast(emptyStrId);
        }
        return isInvalid;
    }

    @Override
    public void setEntrustType(EntrustTypeDialog.EntrustTypeDict entrustType) {
        this.entrustType = entrustType;
    }

    /**
     * Depends on marketType, so the answer can change after an account info reply or a submitOrder
     * call.
     */
    @Override
    public boolean hasAuthentication() {
        return TradeRule.hasFjjjAuthenticated(marketType);
    }

    @Override
    public String getMaskedAccount() {
        if (!TextUtils.isEmpty(accountCode)) {

            // The decoded account is passed through BigDecimalUtils.roundHalfUp with scale 3.
            return BigDecimalUtils.roundHalfUp(AccountCipher.decode(accountCode), 3);
        }
        return "";
    }

    @Override
    public String formatAccount(@NonNull String account) {
        if (!TextUtils.isEmpty(accountCode)) {
            return AccountCipher.formatWith(AccountCipher.decode(accountCode), account);
        }
        return "";
    }

    /**
     * Returns the stored lot size only if it parses as an Integer; null, "", "abc" or "2.5" give
     * "0", and "500" gives "500". Callers treat "0" as the choice of the default units.
     */
    public String getLotSize() {
        String lotSize = "0";
        if (!TextUtils.isEmpty(this.lotSize)) {
            try {
                Integer.valueOf(this.lotSize);
                lotSize = this.lotSize;
            } catch (NumberFormatException ignored) {

            }

        }
        return lotSize;
    }

    @Override
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Turns the exchange type into the account type that each request carries.
     */
    protected abstract String formatCode(String exchangeType);

    public void setCalculator(EntrustCalculator calculator) {
        this.calculator = calculator;
    }
}
