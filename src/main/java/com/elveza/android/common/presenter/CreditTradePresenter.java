/*
 * Handles the credit trading page: it checks order input, builds credit requests (stock query,
 * repay, order status, position list, debt, currency assets), sends them through the
 * NetworkManager singleton and routes each reply by message id to the CreditTradeView. Stock-info
 * replies fill shared state (fjjjAuth, availableAmount, accountType, fjjjInfo, maskedInfo,
 * priceMode, extraInfo). That state later drives the order confirmation, the quantity helpers of
 * the AmountCalculatorContract and the masked account lookups. setView and setCalculator must be
 * called before input checks, replies or quantity helpers, since those use view, tradeView and
 * calculator without null checks. Subclasses supply getHint, getInputHintId and onCodeChanged; the
 * last is already called from this constructor, before any subclass constructor body runs.
 */
package com.elveza.android.common.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elveza.android.common.view.CreditTradeView;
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
import com.elveza.android.trade.widget.EditTextStockQueryNew;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.MGPositionEntity;
import com.elveza.service.trade.bean.credit.CreditAssets;
import com.elveza.service.trade.bean.credit.CreditHyProduct;
import com.elveza.service.trade.common.CreditTradeMode;
import com.elveza.service.trade.common.CreditTradeType;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.service.trade.req.credit.BankListRequestBuilder;
import com.elveza.service.trade.req.credit.CreditRepayRequest;
import com.elveza.service.trade.req.credit.CreditStockQueryRequest;
import com.elveza.service.trade.req.credit.DebtQueryRequest;
import com.elveza.service.trade.req.credit.HyListRequest;
import com.elveza.service.trade.req.credit.OrderStatusRequest;
import com.elveza.service.trade.response.credit.CreditActionResponse;
import com.elveza.service.trade.response.credit.CreditAssetsParser;
import com.elveza.service.trade.response.credit.CreditResultResponse;
import com.elveza.service.trade.response.credit.EntrustResponse;
import com.elveza.service.trade.response.credit.HyQueryResponse;
import com.elveza.service.trade.response.credit.MGPositionResponse;
import com.elveza.service.trade.response.credit.StockInfoResponse;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class CreditTradePresenter extends BaseTradePresenter
        implements CreditTradeContract, CreditBuySellPresenter, TradeResponseListener {

    /**
     * Same object as tradeView, typed as CreditTradeView; both are assigned together in setView.
     */
    protected CreditTradeView view;
    /**
     * Used without a null check by every quantity and price-step method, so it must be set first.
     */
    protected AmountCalculatorContract calculator;
    /**
     * Null means no type has been chosen; isPriceValid treats that the same as a limit price
     * entrust.
     */
    protected EntrustTypeDialog.EntrustTypeDict entrustType;
    protected String stockCode;
    protected String stockHolder;
    /**
     * Set by setStockInfo and cleared by clearPending; submitOrder only uses pendingMarket and
     * pendingType while this is true and pendingHolder equals the stock number being ordered.
     */
    protected boolean hasPending;
    protected String pendingHolder;
    protected String pendingMarket;
    protected String pendingType;
    /**
     * Cleared in submitOrder and filled from the 1302 stock info reply; isFjjjAuthenticated reads
     * it.
     */
    protected String fjjjAuth;
    private String accountType;
    private String fjjjInfo;
    private String maskedInfo;
    private String extraInfo;
    /**
     * Only replaced by numeric strings from a 1302 reply; "0" makes the calculator calls use "100"
     * or null in place of a mode.
     */
    private String priceMode = "0";// 用户当前挂单市价方式,默认是0

    /**
     * Registration depends on the device check, so unregisterListener repeats the same check
     * before removing the listener.
     */
    public CreditTradePresenter() {
        if (isTradeEnabled()) {
            NetworkManager.getInstance().addListener(this);
        }
        onCodeChanged("");
    }

    /** The price counts only for a limit price entrust (the one taken until another is chosen). */
    @Override
    protected boolean isPriceValid() {
        return entrustType == null || entrustType == EntrustTypeDialog.EntrustTypeDict.xjwt;
    }

    public void setCalculator(AmountCalculatorContract calculator) {
        this.calculator = calculator;
    }

    /**
     * Shows only the first problem found, in this order: empty code, empty price while in
     * limit-price mode, empty quantity. After that, for account type "Z" with non-empty fjjjInfo,
     * that info is shown in place of the confirmation.
     */
    @Override
    public void checkOrderInput(String code, String strPrice,
                                String strNum) {
        if (showEmptyMessage(code, R.string.trade_stockcode_noempty_message)) {
            // Empty branch: showEmptyMessage has already shown the message, and the chain just
            // stops here.
            ;
        } else if (TextUtils.isEmpty(strPrice) && isLimitPrice()) {
            tradeView.showMessage(getPriceHintId());
        } else if (showEmptyMessage(strNum, getInputHintId())) {
            ;
        } else if ("Z".equals(accountType) && !TextUtils.isEmpty(fjjjInfo)) {
            view.showFjjjInfo(fjjjInfo);
        } else {
            view.showOrderConfirm();
        }
    }

    /**
     * When the device check fails, the request is dropped and no reply or error ever arrives.
     */
    protected void sendRequest(TradeNetworkRequest request) {
        if (isTradeEnabled()) {
            NetworkManager.getInstance().send(request, false, this);
        }
    }

    @Override
    public void clearPending() {
        hasPending = false;
    }

    @Override
    public void setStockInfo(String stockHolder, String stockMarket, String stcokType) {
        // The stock holder kept here is compared with the stock number passed to submitOrder, not
        // with its type argument.
        hasPending = true;
        pendingHolder = stockHolder;
        pendingMarket = stockMarket;
        pendingType = stcokType;
    }

    public void submitCreditOrder(String entrustPrice, String entrustQuantiy,
                                  String amount, String stockNum, CreditTradeType type) {
        // The holder is derived from the stock number by TradeRule, and the stock type comes from
        // the subclass's getHint for that same number.
        String holder = TradeRule.getCreditStockHolderWithMarket(stockNum);
        String stockType = getHint(stockNum);
        String typeStr = type.code();
        TradeRequest request = new CreditRepayRequest(stockType, stockNum, holder, entrustPrice, entrustQuantiy, amount,"0", typeStr,"").build();
        TradeNetworkRequest mNRequest = new TradeNetworkRequest(request, 0, null, false);
        sendRequest(mNRequest);
    }

    protected void onOrderSubmitted(String code, String strNum, String market) {
    }

    /**
     * Stores the code and holder, then builds a CreditStockQueryRequest whose price depends on the
     * price mode; the reply comes back as message 1302.
     */
    public void submitOrder(String stockNum,
                            String strNum, String strPrice, String type, String upPrice,
                            String downPrice, CreditTradeMode mode, CreditTradeType creditType) {
        this.stockCode = stockNum;
        stockHolder = type;

        //先置为空，是否做了验证由后台返回的flag来判断，
        fjjjAuth = "";
        // getHint is given the type argument here, while submitCreditOrder passes the stock
        // number.
        String stockType = getHint(type);

        String priceType = strPrice;
        // In limit mode the entered price is only checked, and the raw string is what gets sent. A
        // blank, unparsable or non-positive price ends the call without sending: "abc" leaves -1,
        // and "0" parses to 0, so both return.
        if (isLimitPrice()) {
            double price = -1;
            try {
                if (!TextUtils.isEmpty(strPrice)) {
                    price = Double.parseDouble(strPrice);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (price <= 0) {
                return;
            }
        } else {
            // Outside limit mode the typed price is replaced: downPrice when
            // TradeRule.isShowYesterdayPrice(upPrice) holds, upPrice otherwise.
            if (TradeRule.isShowYesterdayPrice(upPrice)) {
                priceType = downPrice;
            } else {
                priceType = upPrice;
            }
        }

        String stockTypeNew = creditType.code();
        // An empty stock number sends nothing and skips onOrderSubmitted.
        if (!TextUtils.isEmpty(stockNum)) {
            TradeRequest request = null;
            // Pending market and type are only attached when a pending stock was set for exactly
            // this stock number.
            if (hasPending && pendingHolder != null && pendingHolder.equals(stockNum)) {
                request = new CreditStockQueryRequest(stockNum, strNum, priceType, stockType, stockTypeNew, pendingMarket, pendingType).build();
            } else {
                request = new CreditStockQueryRequest(stockNum, strNum, priceType, stockType, stockTypeNew).build();
            }
            TradeNetworkRequest mNRequest = new TradeNetworkRequest(request, 0, null, true);
            sendRequest(mNRequest);
            String market = TradeRule.getMarketWithCode(stockNum);
            // Subclass hook, run after the request is handed to sendRequest, whether or not the
            // device check let it through.
            onOrderSubmitted(stockNum, strNum, market);
        }
    }

    /**
     * Also sent automatically when a 1219 reply arrives.
     */
    public void queryOrderStatus() {
        TradeRequest request = new OrderStatusRequest("", "", 0).build();
        TradeNetworkRequest mNRequest = new TradeNetworkRequest(request, 0, null, false);
        sendRequest(mNRequest);
    }

    @Override
    public void queryCreditPosition(String mListBS, String mListStart,
                                    String mListCount, String stockNum, String zcf, String lxybczh, String qybgol) {
        // Only the list flag, start, count and stock number reach the request; zcf, lxybczh and
        // qybgol are ignored and empty strings are sent in their place.
        TradeRequest request = new HyListRequest(mListBS, mListStart, mListCount, stockNum, "", "", "").build();
        TradeNetworkRequest mNRequest = new TradeNetworkRequest(request, 0, null, false);
        sendRequest(mNRequest);
    }

    @Override
    public void queryDebt(String type, String zhlxCode) {

        TradeRequest request = new DebtQueryRequest(type, zhlxCode).build();
        TradeNetworkRequest mNRequest = new TradeNetworkRequest(request, 0, null, false);
        sendRequest(mNRequest);
    }

    @Override
    public void queryCurrencyAssets() {
        // Always asks for the RMB currency.
        TradeRequest request = new BankListRequestBuilder(TradeRule.BZ.RMB.name()).build();
        TradeNetworkRequest mNRequest = new TradeNetworkRequest(request, 0, null, false);
        sendRequest(mNRequest);
    }

    protected abstract String getHint(String stockType);

    protected abstract int getInputHintId();

    protected abstract void onCodeChanged(String code);

    @Override
    public void setView(CreditTradeView view) {
        this.view = view;
        this.tradeView = view;
    }

    // 仅当当前设备在配置中被允许时才收发交易请求
    private boolean isTradeEnabled() {
        // The device id bytes are encoded with TextEncoder.ByteEncoder before HomeConfig2 checks
        // them. The check runs again on every call, so a configuration change can make sending and
        // listener registration disagree.
        return HomeConfig2.getInstance()
                .isDeviceAllowed(TextEncoder.ByteEncoder.encode(DeviceIdProvider.getDeviceId(AppContext.getContext()).getBytes()));
    }

    /**
     * Replies that are not TradeNetworkResponse are ignored. The others are matched by message id,
     * with some branches reading the header id and others getMsgId.
     */
    @Override
    public void onTradeResponse(TradeResponse tResponse) {
        if (tResponse instanceof TradeNetworkResponse) {
            TradeNetworkResponse mResponse = (TradeNetworkResponse) tResponse;

            LogHelper.Logger.debug(TAG, mResponse.getHeader().getmPkgSize() + ">>>>>>>" + (int) mResponse.getHeader().getmMsgId());

            if (mResponse.getHeader().getmMsgId() == 1201) {
                EntrustResponse entrustResponse = new EntrustResponse(mResponse);
                LogHelper.Logger.debug(TAG, entrustResponse.getMessage() + ">>>>>>>" + entrustResponse.isSuccess());
                // A failed entrust is only reported when the response has not already handled the
                // error itself.
                if (entrustResponse.isSuccess()) {
                    view.onEntrustSuccess(entrustResponse.getMessage());
                } else if (!entrustResponse.isErrorHandled()) {
                    view.onEntrustFailed(entrustResponse.getMessage());
                }
            } else if (mResponse.getMsgId() == 1302) {
                StockInfoResponse resp = new StockInfoResponse(mResponse);

                if (resp.isSuccess()) {

                    fjjjAuth = resp.getFjjjFlag();
                    availableAmount = resp.getAvailableAmount();
                    accountType = resp.getAccountType();
                    fjjjInfo = resp.getFjjjInfo();
                    maskedInfo = resp.getMaskedInfo();

                    // A non-numeric price mode falls back to "0", so the default-mode calculator
                    // paths are used.
                    if (AccountCipher.isNumber(resp.getPriceMode())) {
                        priceMode = resp.getPriceMode();
                    } else {
                        priceMode = "0";
                    }
                    extraInfo = resp.getExtraInfo();

                    // An empty available amount reaches the view as null, not as "".
                    if (!TextUtils.isEmpty(resp.getAvailableAmount())) {
                        view.onStockInfoSuccess(resp.message, resp.getFjjjFlag(), resp.getAvailableAmount());
                    } else {
                        view.onStockInfoSuccess(resp.message, resp.getFjjjFlag(), null);
                    }
                } else {
                    // Only error code -1 updates state here; any other failure changes nothing and
                    // shows nothing. availableAmount, accountType and fjjjInfo keep their earlier
                    // values even for -1.
                    if (resp.getErrorCode() == -1) {

                        // An invalid flag keeps the old fjjjAuth, which submitOrder has already
                        // reset to "".
                        if (AccountCipher.isValid(resp.getFjjjFlag())) {
                            fjjjAuth = resp.getFjjjFlag();
                        }

                        if (AccountCipher.isValid(resp.getExtraInfo())) {
                            extraInfo = resp.getExtraInfo();
                        } else {
                            extraInfo = "";
                        }

                        if (AccountCipher.isValid(resp.getMaskedInfo())) {
                            maskedInfo = resp.getMaskedInfo();
                        } else {
                            maskedInfo = "";
                        }

                        if (AccountCipher.isNumber(resp.getPriceMode())) {
                            priceMode = resp.getPriceMode();
                        } else {
                            priceMode = "0";
                        }

                        // Passes the stored fjjjAuth rather than the reply's flag, so an invalid
                        // flag arrives as the earlier value.
                        view.onStockInfoFailed(resp.message, fjjjAuth, null);
                    }
                }
            } else if (mResponse.getMsgId() == 1219) {
                new CreditActionResponse(mResponse);
                // A 1219 reply starts a fresh order status query.
                queryOrderStatus();

            } else if (mResponse.getMsgId() == 1220) {
                new CreditResultResponse(mResponse);


            } else if (mResponse.getHeader().getmMsgId() == 1204) {
                CreditAssetsParser zczbParser = new CreditAssetsParser(mResponse);
                if (zczbParser.isSuccess()) {
                    List<CreditAssets> dataList = zczbParser.getDataList();
                    // Only the first entry is used. An empty list clears the financing debt with
                    // null but leaves the shown available funds as they were.
                    if (dataList != null && dataList.size() > 0 && dataList.get(0) != null) {
                        CreditAssets asset = dataList.get(0);
                        view.showAvailableFunds(asset.zjkys);
                        view.showFinancingDebt(asset.rzfzhj);
                    } else {
                        view.showFinancingDebt(null);
                    }
                } else {
                    // A failed assets query is reported to the view as both an assets failure and
                    // a credit failure.
                    view.onAssetsQueryFailed(null);
                    view.onCreditQueryFailed(null);
                }
            } else if (mResponse.getHeader().getmMsgId() == 1212) {
                HyQueryResponse hyQuResponse = new HyQueryResponse(mResponse);
                if (hyQuResponse.isSuccess()) {
                    List<CreditHyProduct> dataList = hyQuResponse.getDataList();
                    // Adds up yhzqsl over all products, skipping null entries and non-numeric
                    // values: "100", "abc", "50" gives 150, and an empty list shows "0".
                    int count = dataList == null ? 0 : dataList.size();
                    int total = 0;
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            CreditHyProduct product = dataList.get(i);
                            if (product != null && AccountCipher.isNumber(product.yhzqsl)) {
                                total += Integer.parseInt(product.yhzqsl);
                            }
                        }
                    }
                    view.showHyQuantity(String.valueOf(total));
                } else {
                    view.onHyQueryFailed(null);
                }
            } else if (mResponse.getHeader().getmMsgId() == 1223) {
                MGPositionResponse mgPositionParser = new MGPositionResponse(mResponse);
                if (mgPositionParser.isSuccess()) {
                    List<MGPositionEntity> dataList = mgPositionParser.getDataList();
                    // Shows the first entry's mZqky, or "0" when the list is empty or that value
                    // is empty.
                    if (dataList != null && dataList.size() > 0 && !TextUtils.isEmpty(dataList.get(0).mZqky)) {
                        view.showShortSellAvailable(dataList.get(0).mZqky);
                    } else {
                        view.showShortSellAvailable("0");
                    }
                } else {
                    view.onPositionQueryFailed();
                }
            }
        }

    }

    @Override
    public void onError(Exception error, HttpHandler handler) {
        // Network errors are only printed; the view is not told.
        error.printStackTrace();
    }

    @Override
    public boolean shouldHandle(ResponseInterceptor responseInter) {
        return true;
    }

    /**
     * With price mode "0", the maximum uses ratio 1 and "100", and the entered amount is adjusted
     * with a null mode; otherwise priceMode is passed to both calls. Any exception is swallowed,
     * leaving the quantity unchanged.
     */
    @Override
    public void checkAvailableAmount(String tMoney) {
        try {
            String availableCount;
            if ("0".equals(getPriceMode())) {
                // 默认不选按照原来的方式
                availableCount = calculator.getQuantityByRatio(availableAmount, 1, "100");
            } else {
                // 选择了方式的情况
                availableCount = calculator.getQuantityByRatio(availableAmount, 1, getPriceMode());
            }

            String money;
            if ("0".equals(getPriceMode())) {
                // 默认不选按照原来的方式
                money = calculator.adjustQuantity(tMoney, null);
            } else {
                // 选择了方式的情况
                money = calculator.adjustQuantity(tMoney, getPriceMode());
            }

            // Alerts only when the amount exceeds the maximum and the maximum is not "0", or the
            // available amount itself is "0". With availableAmount "5000" but a computed maximum
            // of "0", the adjusted amount is set without an alert.
            if (exceedsMax(money, availableCount)
                    && (!"0".equals(availableCount) || "0".equals(availableAmount))) {
                tradeView.showAlert(getExceedMaxMessageId());
            } else {
                tradeView.setQuantity(money);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void calculateMaxQuantity(String strPrice) {
        String strQty;

        // Mode "0" passes null to the calculator, unlike the ratio paths, which pass "100".
        if ("0".equals(getPriceMode())) {
            // 默认不选按照原来的方式
            strQty = calculator.getMaxQuantity(strPrice, null);
        } else {
            // 选择了方式的情况
            strQty = calculator.getMaxQuantity(strPrice, getPriceMode());
        }

        tradeView.setQuantity(strQty);
    }

    @Override
    public void stepPriceUp(String strPrice, int number) {
        if (isLimitPrice()) {// 限价才可以加减
            // The third argument to increasePrice is always "".
            String stepPrice = calculator.increasePrice(strPrice, number, "");
            tradeView.setPrice(stepPrice);

        }
    }

    @Override
    public void stepPriceDown(String strPrice, int number) {
        if (isLimitPrice()) {// 限价才可以加减
            String stepPrice = calculator.decreasePrice(strPrice, number, "");
            tradeView.setPrice(stepPrice);
        }
    }

    @Override
    public void calcQuantityByRatio(int ratio) {
        String strQty;
        if ("0".equals(getPriceMode())) {
            // 默认不选按照原来的方式
            strQty = calculator.getQuantityByRatio(availableAmount, ratio, "100");
        } else {
            // 选择了方式的情况
            strQty = calculator.getQuantityByRatio(availableAmount, ratio, getPriceMode());
        }
        tradeView.setQuantity(strQty);
    }

    @Override
    public void reset() {
        // fjjjAuth, maskedInfo, priceMode, extraInfo and the pending stock are not cleared here.
        availableAmount = "";
        accountType = "";
        fjjjInfo = "";
        stockHolder = "";
        stockCode = "";
        tradeView.resetInput();
    }

    @Override
    public void onStockSelected(Stock stock) {
        // Stocks with market type 116 or 5, and null stocks, leave the code field unchanged.
        if (stock != null && stock.getMarketType() != 116 && stock.getMarketType() != 5) {
            tradeView.setStockCode(stock.getStockNum());
        }
    }

    @Override
    public void unregisterListener() {

        // Must run when the page goes away; otherwise the NetworkManager singleton keeps this
        // presenter as a listener.
        if (isTradeEnabled()) {
            NetworkManager.getInstance().removeListener(this);
        }
    }

    @Override
    public ArrayList<EditTextStockQueryNew.StockSearchResult> searchStock(String strKey) {
        LogHelper.Logger.debug("stockquery result start..:", strKey);

        // Returns an empty list, never null, when the local stock database has no match.
        ArrayList<EditTextStockQueryNew.StockSearchResult> listResult = new ArrayList<EditTextStockQueryNew.StockSearchResult>();

        StockDataBaseHelper db = StockDataBaseHelper.getInstance();

        List<StockDataBaseHelper.StockRecord> dlist = db.queryStockList(strKey);

        if (dlist != null && dlist.size() > 0) {
            int count = dlist.size();
            for (int i = 0; i < count; i++) {
                StockDataBaseHelper.StockRecord r = dlist.get(i);
                String stockCode = r.code;

                String stockName = null;

                if (r.name != null) {
                    // All whitespace is stripped from names, so "AB C" is shown as "ABC".
                    stockName = r.name.replaceAll("\\s*", "");
                } else {
                    stockName = r.name;
                }
                // r.market must be numeric; Integer.parseInt throws otherwise and ends the whole
                // search.
                int intMarket = Integer.parseInt(r.market);
                if (!isValidMarket(intMarket, r.code)) {
                    continue;
                }
                String stockMarket = StockDataBaseHelper.getStockMarketFlagUseResult(AppContext.getContext(), r);

                LogHelper.Logger.debug("stockquery result..:" + r.market,
                        stockMarket + ">>>>>" + stockCode + ">>>>" + stockName);

                // Records with no market flag are left out of the results.
                if (stockMarket != null) {
                    EditTextStockQueryNew.StockSearchResult rResult = new EditTextStockQueryNew.StockSearchResult();

                    rResult.code = stockCode;
                    rResult.pinyin = r.pinyin;

                    rResult.name = stockName;

                    rResult.marketName = StockDataBaseHelper.getMarketTypeName(r);

                    rResult.marketFlag = stockMarket;

                    listResult.add(rResult);

                }

            }
        }

        return listResult;
    }

    /**
     * Market 0 passes unless the code starts with "399", and market 1 passes unless it starts with
     * "000"; any other market fails. For example, 0/"399001" is rejected and 1/"600000" accepted.
     * Subclasses may override this.
     */
    protected boolean isValidMarket(int intMarket, String code) {
        if ((intMarket == 0 && !code.startsWith("399"))
                || (intMarket == 1 && !code.startsWith("000"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true after showing the message, which lets checkOrderInput stop at the first empty
     * field.
     */
    private boolean showEmptyMessage(String text, int messageId) {
        if (TextUtils.isEmpty(text)) {
            tradeView.showMessage(messageId);
            return true;
        }
        return false;
    }

    @Override
    public void setEntrustType(EntrustTypeDialog.EntrustTypeDict st) {
        // Passing null brings back the limit-price behaviour of isPriceValid and the price checks.
        entrustType = st;
    }

    /**
     * 是否完成风险警示验证
     */
    @Override
    public boolean isFjjjAuthenticated() {
        // fjjjAuth is "" from each submitOrder until its 1302 reply arrives, so that interval is
        // judged on an empty flag.
        return TradeRule.hasFjjjAuthenticated(fjjjAuth);
    }

    /**
     * 获取保密的股东账户
     */
    @Override
    public String getMaskedAccount() {
        // Decodes maskedInfo with AccountCipher and passes the result through
        // BigDecimalUtils.roundHalfUp with 3; returns "" when no masked info has been received.
        if (!TextUtils.isEmpty(maskedInfo)) {
            String json = AccountCipher.decode(maskedInfo);
            return BigDecimalUtils.roundHalfUp(json, 3);
        } else {
            return "";
        }
    }

    /**
     * 获取相应市场下的保密股东账户
     *
     * @param market SH SZ
     */
    @Override
    public String getMaskedAccountFor(@NonNull String market) {
        // Decodes maskedInfo and picks the account for the given market; returns "" when none has
        // been received.
        if (!TextUtils.isEmpty(maskedInfo)) {
            String json = AccountCipher.decode(maskedInfo);
            return AccountCipher.getAccountForMarket(json, market);
        } else {
            return "";
        }
    }


    /**
     * Public but not part of the contract; the quantity helpers above all branch on it.
     */
    public String getPriceMode() {
        return priceMode;
    }

    @Override
    public String getExtraInfo() {
        return extraInfo;
    }
}
