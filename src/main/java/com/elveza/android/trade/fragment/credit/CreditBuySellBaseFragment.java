/*
 * Provides the shared base for credit-trade buy and sell screens on top of BuySellBaseFragment.
 * Queries and order submission go to a CreditBuySellPresenter, and results come back through the
 * CreditBuySellView callbacks. Callbacks that may run off the UI thread post numbered messages to
 * a main-looper handler, which fills the amount field, shows error or permission notices, clears
 * the amount, or fills the right-hand hint. The chosen entrust type is stored in entrustTypeDict,
 * pushed to the presenter, and decides whether the price field can be edited. Stock selections
 * made before a presenter exists are parked in the pending fields, and subclasses supply
 * recommendations, message formatting, the selected position and result parsing.
 */
package com.elveza.android.trade.fragment.credit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.common.adapter.CreditTradeListBaseAdapter;
import com.elveza.android.common.fragment.BuySellBaseFragment;
import com.elveza.android.common.presenter.CreditBuySellPresenter;
import com.elveza.android.common.view.CreditBuySellView;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.message.layerednotic.popws.NoticePopup;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeFrameFragment;
import com.elveza.android.trade.fragment.ggt.GGTFrameFragment;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.util.TradePriceUtil;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.trade.widget.EditTextStockQueryNew;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.trade.widget.TradeScrollViewV2;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.trade.bean.NoticEntity;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.lib.SkinManager;

public abstract class CreditBuySellBaseFragment extends BuySellBaseFragment implements
        View.OnFocusChangeListener, CreditBuySellView {

    /**
     * Right-hand hint view bound in initViews; handler messages 4 to 6 fill it, and any empty or
     * non-string payload hides it again.
     */
    protected TextView remainNumberText;
    /**
     * Current entrust type. It stays null until setEntrustTypeDict runs, and resetEntrustViews
     * puts it back to xjwt; while it is null, case 1 of the handler never forces the amount field.
     */
    protected EntrustTypeDialog.EntrustTypeDict entrustTypeDict;

    /**
     * Optional bottom tab; when null, getBottomText returns an empty string and refreshBlocked
     * skips refreshing it.
     */
    protected CreditTradeTabBottomFragment tabBottomFragment;
    /**
     * Kept so onDestroy can dismiss the permission popup created by handler case 2.
     */
    private NoticePopup noticePopup;

    /**
     * commitEntrust, isLimitPriceEntrust and setEntrustTypeDict call this without a null check, so
     * it must be set before they run; requestMaxAmount, loadIfReady and setStockInfo check for
     * null themselves.
     */
    protected CreditBuySellPresenter presenter;

    /**
     * Stock details stored by setStockInfo while no presenter exists, so they can be applied once
     * the screen is initialised.
     */
    protected boolean pendingRefresh = true;
    protected String pendingCode;
    protected String pendingName;
    protected String pendingMarket;


    /**
     * Runs on the main looper so that presenter callbacks can call sendHandlerMessage from any thread and
     * the view updates still happen on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // Dispatches on msg.what and treats msg.obj as the text payload; each case touches views,
        // which is why all of them run on the main looper.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1:数量结果 2:错误提示 3:清空数量 4~6:右侧提示
            switch (msg.what) {
                case 1:
                    try {
                        // Needs a non-empty result and a selected stock. handleData sees the raw
                        // text before the field changes, and a failed cast or view error is caught
                        // and printed rather than crashing.
                        if (!TextUtils.isEmpty((String) msg.obj) && currentStock != null) {
                            handleData((String) msg.obj);

                            String num = amountInput.getRealText().toString().trim();
                            // The amount is overwritten only for limit-price orders with a
                            // selected position; otherwise it is filled only when the user left it
                            // blank. Example: user typed 200, result "500", non-limit type, so the
                            // field keeps 200.
                            if (entrustTypeDict != null && presenter.isLimitPrice() && getSelectedPosition() != -1) {
                                amountInput.setText(formatMessage(msg.obj.toString()));
                            } else {
                                if (TextUtils.isEmpty(num)) {
                                    amountInput.setText(formatMessage(msg.obj.toString()));
                                }
                            }
                        } else {
                            // An empty result or no current stock clears the maximum-amount label
                            // and leaves the amount field as it is.
                            maxAmountText.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // A null or empty payload returns from handleMessage at once, so no dialog
                        // appears.
                        if (msg.obj == null || msg.obj.equals("")) return;

                        // A message containing this fixed phrase, while the presenter reports no
                        // structured-fund permission, gets a notice popup linking to the built
                        // URL; any other error gets the generic dialog.
                        if (msg.obj.toString().contains("未开通分级基金合格投资者权限") && !presenter.hasStructuredFundPermission()) {
                            NoticEntity noticEntity = new NoticEntity();
                            noticEntity.setTitle("温馨提示");
                            noticEntity.setShowType(0);
                            noticEntity.setContent(getContext().getResources().getString(R.string.trade_fjjj_link, TradeRequestHelper.buildUrl("/StructuredFund/Index_App")));
                            noticEntity.setBtnText("确定");
                            noticePopup = new NoticePopup(getContext(), noticEntity);
                            noticePopup.show();
                        }else {
                            // Confirming the error dialog refreshes the screen and asks again for
                            // the maximum amount.
                            showErrorDialog((String) msg.obj, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    refresh();
                                    requestMaxAmount(false);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Sent by onAmountQueryFailed just before the error message, so the stale
                    // amount is gone before the dialog appears.
                    amountInput.setText("");
                    break;
                case 4:
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                        // Picks the bond or the stock template depending on
                        // currentStock.isZhaiQuan; with no current stock the stock template is
                        // used.
                        String remainStockMessage = String.format((currentStock != null && currentStock.isZhaiQuan()) ?
                                getString(R.string.credit_bonds_remain_number) : getString(R.string.credit_stock_remain_number), (String) msg.obj);
                        remainNumberText.setText(remainStockMessage);
                        remainNumberText.setVisibility(View.VISIBLE);
                    } else {
                        remainNumberText.setText("");
                        remainNumberText.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                        // Uses a single template no matter what the stock type is.
                        String remainStockMessage = String.format(getString(R.string.credit_debt_money_number), (String) msg.obj);
                        remainNumberText.setText(remainStockMessage);
                        remainNumberText.setVisibility(View.VISIBLE);
                    } else {
                        remainNumberText.setText("");
                        remainNumberText.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                        // Picks the bond or the stock template by the same isZhaiQuan test as case
                        // 4.
                        String remainStockMessage = String.format((currentStock != null && currentStock.isZhaiQuan()) ?
                                getString(R.string.credit_need_repay_bonds_number) : getString(R.string.credit_need_repay_stock_number), (String) msg.obj);
                        remainNumberText.setText(remainStockMessage);
                        remainNumberText.setVisibility(View.VISIBLE);
                    } else {
                        remainNumberText.setText("");
                        remainNumberText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_credit_buy_sell_style_other;
    }

    @Override
    protected void initViews() {
        // Routes price-field focus changes to onFocusChange, which asks for the maximum amount
        // again when the field loses focus.
        priceInput.setOnFocusChangeListener(this);

        remainNumberText = (TextView) mRootView.findViewById(R.id.buy_sell_hint_right);

        // Only a TradeScrollViewV2 has resetScroll, so other scroll views keep their position.
        if(this.mScrollView instanceof TradeScrollViewV2) {
            ((TradeScrollViewV2) this.mScrollView).resetScroll();
        }
    }

    @Override
    protected boolean isCreditTrade() {
        return true;
    }

    @Override
    protected void commitEntrust() {
        // Code, price and amount are trimmed and passed as strings; the real text of the price and
        // amount inputs is read, not the displayed text.
        String code = stockCodeInput.getText().toString().trim();
        String price = priceInput.getRealText().toString().trim();
        String num = amountInput.getRealText().toString().trim();
        presenter.submitEntrust(code, price, num);
    }

    @Override
    protected void showEntrustTypeDialog(String name) {
        EntrustTypeDialog entrustTypeDialog = new EntrustTypeDialog(mActivity);
        // Opens with the current type, which may be null, and the options parsed from name; the
        // listener is attached right after show.
        entrustTypeDialog.show(entrustTypeDict, EntrustTypeDialog.parseEntrustTypes(name));
        entrustTypeDialog.setOnEntrustTypeListener(new EntrustTypeDialog.OnEntrustTypeListener() {
            @Override
            public void onHelpClick() {
                // The help button opens the trade-help page in the H5 module, with the function id
                // hidden.
                Intent intent = ModuleRouter.get(H5Module.class).createIntent(mActivity);
                intent.putExtra("url", HomeConfig2.getInstance().webTradeUrl + "/TradeHelp/Index");
                intent.putExtra("TRADE_TITLE", mActivity.getResources().getString(R.string.trade_entrust_desc_title));
                intent.putExtra("isdisplayfuncid", false);
                mActivity.startActivity(intent);
            }

            @Override
            public void onEntrustTypeSelected(EntrustTypeDialog.EntrustTypeDict entrustTypeDict) {
                setEntrustTypeDict(entrustTypeDict);
                entrustTypeText.setTextColor(SkinManager.getResources().getColor(R.color.em_skin_color_16_1));
                // For limit price the field is unlocked and emptied, and the flags are reset so
                // quotes may fill the price again before the price hints are redrawn. For other
                // types the field is locked and shows a fixed mode label instead of a number.
                if (presenter.isLimitPrice()) {
                    priceInput.setEnabled(true);
                    priceInput.setClickable(true);
                    priceInput.setText("");
                    enabledFlag = true;
                    quotePriceFlag = true;
                    priceEdited = false;
                    sendUiMessage(1, 0);
                    showPriceHints(getBuyPriceText(), getSellPriceText());
                } else {
                    priceInput.setEnabled(false);
                    priceInput.setClickable(false);
                    priceInput.setText(mActivity.getResources().getString(R.string.trade_entrust_mode_text));
                }
                // Runs for both branches, so the keyboard never stays open over a locked price
                // field.
                KeyboardManager.getInstance().hideKeyboard();
            }
        });
    }

    @Override
    public void requestMaxAmount(boolean updateRefreshTime) {
        if (presenter != null) {
            // Sends the code, name and market from the stock input, the typed price, the security
            // type and the previous close from stockQuote; the result comes back through
            // onMaxBuyAmount, onMaxSellAmount or onAmountQueryFailed.
            presenter.queryMaxAmount(stockCodeInput.getmCurrentCode(), stockCodeInput.getmCurrentName(), priceInput.getRealText().toString().trim(), stockCodeInput.getmMarket(), securityType, stockQuote.getStrYesterdayClosePrice());
        }
    }

    @Override
    public void checkGgtTrade(String message) {
        // Does nothing unless the current stock reports isGangGu. If the one-time confirmation was
        // already saved it trades at once; otherwise it asks, saves the choice on confirm, then
        // trades.
        if (currentStock != null && currentStock.isGangGu()) {
            if (TradeLocalManager.isShowGGTTradeDialog(mActivity)) {
                doTrade();
            } else {
                DialogUtils.createAlertDialogTwoButtons(mActivity, "", message, mActivity.getString(R.string.trade_ggt_button_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                TradeLocalManager.saveGGTTradeDialog(mActivity);
                                doTrade();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    @Override
    public void showSystemPrompt(String message) {
        // Confirming continues the entrust; cancelling only closes the dialog, and the order is
        // not sent.
        DialogUtils.createAlertDialogTwoButtons(mActivity, "系统提示", message,
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        continueEntrust();
                    }
                },
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * No-op; like the other empty callbacks here, a subclass may override it to use the data.
     */
    @Override
    public void onStockInfoLoaded(String data) {

    }

    @Override
    public void onPositionLoaded(String data) {

    }

    @Override
    public void onAssetLoaded(String data) {

    }

    @Override
    public void onTradeMessage(String data) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the price field losing focus triggers the query, since a new price can change the
        // maximum amount.
        if (v.getId() == R.id.buy_sell_price && !hasFocus) {
            requestMaxAmount(false);
        }
    }

    // Not named postMessage: that is the quote base's (QuoteFragment) notice of a quote.
    public void sendHandlerMessage(int what, Object obj) {
        // Posts to the main-looper handler, so callers on any thread have their messages handled
        // in the order they were sent.
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onMaxBuyAmount(String stockCode, String market, String data) {
        // The amount goes through handler case 1; the market is put into the stock input only when
        // AccountCipher.isValidMarket accepts it.
        sendHandlerMessage(1, data);

        if (AccountCipher.isValidMarket(market)) {
            stockCodeInput.setCreditMarket(market);
        }
    }

    @Override
    public void onMaxSellAmount(String stockCode, String market, String data) {
        // Same handling as the buy result: the amount goes to handler case 1, and the market is
        // applied only when it is valid.
        sendHandlerMessage(1, data);

        if (AccountCipher.isValidMarket(market)) {
            stockCodeInput.setCreditMarket(market);
        }
    }

    @Override
    public void onViewReset() {

    }

    @Override
    public void onAmountQueryFailed(String message) {
        // Order matters: message 3 clears the amount before message 2 shows the error, since both
        // are queued on the same looper.
        sendHandlerMessage(3, message);
        sendHandlerMessage(2, message);
    }

    @Override
    public void onEntrustFailed(String data) {
        // The failure text goes to handler case 2, which shows the permission notice or the error
        // dialog.
        sendHandlerMessage(2, data);
    }

    @Override
    protected boolean isLimitPriceEntrust() {
        return presenter.isLimitPrice();
    }

    @Override
    protected boolean hasEntrustTypeChoice() {
        return true;
    }

    @Override
    protected void refreshBlocked() {
        // Refreshes the bottom tab when present, then reloads with update=true, which also asks
        // for the maximum amount again.
        if (tabBottomFragment != null) {
            tabBottomFragment.refresh();
        }
        refreshData(true);
    }

    @Override
    public void onRefreshDone() {
        super.onRefreshDone();
        // Tells a TradeFrameFragment parent that this child finished refreshing; other parents are
        // not notified.
        if (getParentFragment() != null && getParentFragment() instanceof TradeFrameFragment) {
            ((TradeFrameFragment) getParentFragment()).onChildRefreshed();
        }
    }

    @Override
    protected void resetEntrustViews() {
        // Clears the maximum amount and its tag, unlocks the price field, and goes back to xjwt.
        // That step goes through setEntrustTypeDict, so the presenter must exist.
        maxAmountText.setText("");
        maxAmountText.setTag(null);
        priceInput.setEnabled(true);
        priceInput.setClickable(true);
        setEntrustTypeDict(EntrustTypeDialog.EntrustTypeDict.xjwt);
        entrustTypeText.setTextColor(SkinManager.getResources().getColor(R.color.em_skin_color_18_1));
    }

    protected abstract CreditTradeListBaseAdapter.SourceType getSourceType();

    @Override
    protected void hidePriceKeyboard() {
        priceInput.hideKeyboard();
    }

    public String getBottomText(String code) {
        if (tabBottomFragment != null) {
            return tabBottomFragment.getBottomText(code);
        } else {
            return "";
        }
    }

    @Override
    protected LinearLayout getBottomLayout() {
        // The parent must be a GGTFrameFragment or a TradeFrameFragment; any other parent makes
        // the second cast throw.
        if (getParentFragment() instanceof GGTFrameFragment) {
            return ((GGTFrameFragment) getParentFragment()).getBottomLayout();
        } else {
            return ((TradeFrameFragment) getParentFragment()).getBottomLayout();
        }
    }

    @Override
    protected void updateKeyboardSubData() {
        // Both the quote and the stock are needed, because the values come from the quote's limit
        // prices and the stock code.
        if (stockQuote == null || currentStock == null) {
            return;
        }
        Map<Integer, String> keyboardSubData = new HashMap<>();
        String bottomKey = formatKeyboardValue(getBottomText(currentStock.getCode()));
        // These keys are the same codes onKeyboardKey handles, so each sub-label shows the value
        // its key will enter.
        keyboardSubData.put(-26, bottomKey);//底部
        //涨停价
        String sellKey = formatKeyboardValue(stockQuote.getStrTopPrice());
        keyboardSubData.put(-20, sellKey);
        //跌停价
        String buyKey = formatKeyboardValue(stockQuote.getStrDownPrice());
        keyboardSubData.put(-21, buyKey);

        if (priceInput != null) {
            priceInput.setKeyboardSubData(keyboardSubData);
        }
    }

    @Override
    protected void onKeyboardKey(int code) {
        switch (code) {
            case -20:
                if (stockQuote == null || currentStock == null)
                    return;

                //涨停
                setPrice(stockQuote.getStrTopPrice());
                break;
            case -21:
                if (stockQuote == null || currentStock == null)
                    return;
                //跌停
                setPrice(stockQuote.getStrDownPrice());
                break;
            case -26:
                if (currentStock == null) {
                    return;
                }
                String num = getBottomText(currentStock.getCode());
                if (TextUtils.isEmpty(formatKeyboardValue(num)))
                    return;
                // The rounding scale is priceDecimals, or 2 when priceDecimals is 0; for example
                // priceDecimals 3 keeps three decimals, while 0 gives two.
                setPrice(BigDecimalUtils.roundHalfUp(num, (priceDecimals == 0 ? 2 : priceDecimals)));

                break;
            case -19:
                // Passes currentStock to the listener even when it is null; this case has no null
                // guard.
                stockSelectListener.onStockSelected(currentStock);
                break;
        }
    }

    @Override
    protected String getSellPriceText() {
        // A result of -2 from TradePriceUtil gives an empty string; any other value is formatted
        // to priceDecimals.
        return TradePriceUtil.getSellPrice(mActivity, priceData)  == -2 ? "" : DataDefaults.formatPrice(TradePriceUtil.getSellPrice(mActivity, priceData), priceDecimals);
    }

    @Override
    protected String getBuyPriceText() {
        // Same rule as the sell price: -2 becomes an empty string, and any other value is
        // formatted to priceDecimals.
        return TradePriceUtil.getBuyPrice(mActivity, priceData)  == -2 ? "" : DataDefaults.formatPrice(TradePriceUtil.getBuyPrice(mActivity, priceData), priceDecimals);
    }

    @Override
    protected List<EditTextStockQueryNew.StockItem> getRecommendData() {
        Logger.info(TAG, "getRecommendData start");
        // Converts database records into stock-query items. Whitespace is removed from names, so
        // "A B" becomes "AB", and records whose market flag comes back null are left out.
        List<StockDataBaseHelper.StockRecord> recommendList = getRecommendList();
        List<EditTextStockQueryNew.StockItem> list = new ArrayList<>();
        for (StockDataBaseHelper.StockRecord tempItem : recommendList) {
            Logger.info(TAG, "getRecommendData start tempItem=" + tempItem);
            EditTextStockQueryNew.StockItem item = new EditTextStockQueryNew.StockItem();
            item.code = tempItem.code;
            item.marketCode = tempItem.marketCode;
            item.name = tempItem.name != null ? tempItem.name.replaceAll("\\s*", "") : tempItem.name;
            item.marketTypeName = StockDataBaseHelper.getMarketTypeName(tempItem);
            item.marketFlag = StockDataBaseHelper.getStockMarketFlagUseResult(mActivity, tempItem);
            if (item.marketFlag != null)
                list.add(item);

            Logger.info(TAG, "getRecommendData end tempItem=" + tempItem);

        }
        Logger.info(TAG, "getRecommendData end");
        return list;
    }

    @Override
    protected boolean isValidStockCode(String code) {
        // Accepts only six-character codes that AccountCipher.isNumeric passes: "600000"
        // qualifies, while "12345" and an empty code do not.
        return !TextUtils.isEmpty(code) && AccountCipher.isNumeric(code) && code.length() == 6;
    }

    public void setEnabledFlag(boolean enabledFlag) {
        // Lets outside code set the inherited enabledFlag, which the limit-price branch of the
        // entrust dialog also sets to true.
        this.enabledFlag = enabledFlag;
    }

    protected void setEntrustTypeDict(EntrustTypeDialog.EntrustTypeDict entrustTypeDict) {
        // Label and presenter are updated together so the display and the order type cannot
        // differ; a null argument fails at getLabel.
        this.entrustTypeDict = entrustTypeDict;
        entrustTypeText.setText(this.entrustTypeDict.getLabel());
        presenter.setEntrustType(this.entrustTypeDict);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the permission popup, if one was created, when the fragment is destroyed.
        if (noticePopup != null) noticePopup.dismiss();
    }

    /**
     * Source of the records that getRecommendData turns into suggestion items.
     */
    protected abstract List<StockDataBaseHelper.StockRecord> getRecommendList();

    /**
     * Turns a handler case 1 result into the text written into the amount field.
     */
    protected abstract String formatMessage(String str);

    /**
     * -1 means no selection; with any other value a limit-price result always overwrites the
     * amount field.
     */
    protected abstract int getSelectedPosition();

    /**
     * Receives the raw maximum-amount text before handler case 1 writes the amount field.
     */
    protected abstract void handleData(String data);

    @Override
    public void refreshData(boolean update) {
        // With update=true the maximum amount is also queried again after the base refresh.
        super.refreshData(update);

        if (update) {
            requestMaxAmount(true);
        }
    }

    @Override
    public void onQuoteLoaded(String str) {

    }

    @Override
    public void onDebtLoaded(String data) {

    }

    @Override
    public void onRepayLoaded(String data) {

    }

    public void loadIfReady() {
        // With a presenter the load starts now; without one nothing loads and pendingRefresh is
        // cleared.
        if (presenter != null) {
            presenter.load();
        } else {
            pendingRefresh = false;
        }
    }

    public void setStockInfo(String code, String name, String market) {
        // With no presenter yet, the stock is kept in the pending fields and pendingRefresh is
        // set, so it can be applied later.
        if (presenter != null) {
            presenter.updateStock(code, name, market);
        } else {
            // 界面未初始化时暂存，待之后使用
            pendingRefresh = true;
            pendingCode = code;
            pendingName = name;
            pendingMarket = market;
        }
    }
}
