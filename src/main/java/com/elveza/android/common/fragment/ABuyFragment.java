/*
 * Implements the buy order screen on top of the shared buy/sell fragment. It creates one
 * BuyEntrustPresenter and uses it as both presenters. It supplies the buy-side hooks the base
 * class calls: the max-buy text, turning the max-buy string into a default amount, the recent-buy
 * code list and the price fill after a quote. Submitting goes through a confirm dialog built from
 * the current inputs. The presenter is called only after the user confirms and only while the
 * network is connected, and the code is then saved to the buy history. Most other overrides only
 * send analytics events on focus gains and button clicks.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.elveza.android.common.presenter.BuyEntrustPresenter;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.TabMyHoldingsAdapter;
import com.elveza.android.trade.fragment.TradeTabBottomFragment;
import com.elveza.android.trade.util.LogEventButton;
import com.elveza.android.trade.util.TradeDeviceUtil;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.HashMap;
import java.util.List;

import skin.lib.SkinManager;

/**
 * 买入页面
 */

public class ABuyFragment extends ABuySellBaseFragment {

    @Override
    protected void setupViews() {
        super.setupViews();

        amountInput.setmKeyboardType(20);
        priceInput.setmKeyboardType(40);
        stockCodeInput.setmListFootCustom(true);
        stockCodeInput.setmListHeadCustom(true);
        // Sets the message the code dropdown shows when it has no entries, using the buy-history
        // string resource.
        stockCodeInput.setEmptyText(true, mActivity.getResources().getString(R.string.trade_stock_buy_history_list_empty));
    }

    @Override
    protected int getConfirmKeyCode() {
        return -27;
    }

    @Override
    public void initPresenter() {
        // The same object fills both presenter and basePresenter, so state set through one
        // reference is seen through the other; attachView is called once through each reference.
        BuyEntrustPresenter buyPresenter = new BuyEntrustPresenter();
        presenter = buyPresenter;
        basePresenter = buyPresenter;
        presenter.attachView(this);
        basePresenter.attachView(this);
    }

    @Override
    public void showEntrustConfirmDialog() {
        // Values are captured as finals when the dialog is built, so the confirm click submits
        // exactly what the dialog showed even if the inputs change while it is open.
        final String code = stockCodeInput.getmCurrentCode();
        final String price = priceInput.getRealText().toString().trim();
        final String amount = amountInput.getRealText().toString().trim();
        final String market = stockCodeInput.getmMarket();

        // Lines are joined with HTML line breaks, and the red colour string is passed into each
        // resource format that highlights a value.
        StringBuilder content = new StringBuilder();
        content.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_trade_account, UserInfo.getInstance().getUser().getKhmc(), UserInfo.getInstance().getUser().getUserId()));
        content.append("<br/>");
        content.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_stock_code, stockCodeInput.getmCurrentCode()));
        content.append("<br/>");
        content.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_stock_name, stockCodeInput.getmCurrentName()));
        content.append("<br/>");
        // A limit order shows the entered price; any other entrust type shows only the type's
        // label, because the price input then holds the mode text rather than a number.
        if (presenter.isLimitPrice()) {//限价买入
            content.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_entrust_limit));
            content.append("<br/>");
            content.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_buy_price, "#FF0000", priceInput.getRealText().toString().trim()));
            content.append("<br/>");
            // The expected-interest and settlement-price lines appear only when the presenter's
            // interest flag is "1" and its expected interest is non-empty; the settlement price is
            // derived by the presenter from the current price text.
            if ("1".equals(presenter.getInterestFlag()) && !TextUtils.isEmpty(presenter.getExpectedInterest())) {//需要展示预计利息
                content.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_yjlx, "#FF0000", presenter.getExpectedInterest()));
                content.append("<br/>");
                content.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_jsjg, "#FF0000", presenter.getSettlementPrice(priceInput.getRealText().toString().trim())));
                content.append("<br/>");
            }
        } else {
            content.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_entrust_format, entrustType.getLabel()));
            content.append("<br/>");
        }
        content.append(mActivity.getResources().getString(R.string.trade_common_dialog_content_buy_amount, "#FF0000", amountInput.getRealText().toString().trim()));
        // The dialog is left-aligned. The first button and listener (right-button text) confirm;
        // the second pair (left-button text) only logs and closes.
        DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity, mActivity.getResources().getString(R.string.trade_buy_dialog_title),
                content.toString(),
                Gravity.LEFT,
                mActivity.getResources().getString(R.string.trade_buy_dialog_right_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMLogEvent.onEvent(mActivity, "mr.jy.tcqr");
                        dialog.dismiss();
                        // The dialog is already dismissed here; when offline it shows a toast and
                        // returns without submitting and without saving the code to history.
                        if (!NetworkUtil.isConnected()) {
                            showToast(R.string.network_connect_check);
                            return;
                        }

                        // Any exception from submitEntrust is printed and swallowed, so the
                        // history save below still runs.
                        try {
                            presenter.submitEntrust(code, price, amount, market);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Saves to the list that getRecentStocks reads back for the code dropdown.
                        // The code is the one captured when the dialog was built.
                        TradeLocalManager.saveTradeEntrustBuyStockInfo(mActivity, code);
                    }
                },
                mActivity.getResources().getString(R.string.trade_buy_dialog_left_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMLogEvent.onEvent(mActivity, "mr.jy.tcqx");
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void applyPrice(String price, String secondPrice) {
        // The body runs only while needsPriceUpdate is set, and the flag is cleared first, so each
        // request to update the price is applied at most once.
        if (needsPriceUpdate) {
            needsPriceUpdate = false;
            setEntrustType(EntrustTypeDialog.EntrustTypeDict.xjwt);
            entrustTypeText.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_16_1));

            // Posting message 1 with a null payload makes the base handler's empty check true,
            // which clears the max-amount text along with the amount.
            if (clearAmountOnUpdate) {
                amountInput.setText("");
                sendHandlerMessage(1, null);
            }

            //查买入价格
            if (DataDefaults.DEFAULT_VALUE.equals(price)) {//没有返回数值，此时需要取最新价和昨收
                if (TradeRule.isShowYesterdayPrice(latestPrice)) {
                    fillPrice(quote.getStrYesterdayClosePrice());
                } else {
                    fillPrice(latestPrice);
                }
            } else {
                fillPrice(price);
            }
        }
    }

    @Override
    protected int getMaxBuyNumber() {
        // The base handler treats -1 as "no ratio set" and then fills the amount only when it is
        // empty; any other value makes a limit order always overwrite the amount.
        return TradeDeviceUtil.getMaxBuyRatio(AppContext.getContext());
    }

    @Override
    protected String formatPrice(String price) {
        // Receives the max-buy string from the base handler and turns it into the default amount
        // placed in the amount input.
        return TradeDeviceUtil.formatBuyAmount(AppContext.getContext(), price);
    }

    @Override
    protected void showMaxNumber(String price) {
        String str;
        // Bonds get the bond max-buy text; other stocks, and the case with no current stock, use
        // the stock text.
        if (currentStock != null) {
            if (currentStock.isZhaiQuan())//债券
                str = String.format(getResources().getString(R.string.trade_bonds_buy_max_number), price);
            else
                str = String.format(getResources().getString(R.string.trade_stock_buy_max_number), price);
        } else {
            str = String.format(getResources().getString(R.string.trade_stock_buy_max_number), price);
        }
        // 最大可买
        maxAmountText.setText(str);
    }

    @Override
    protected List<StockDataBaseHelper.StockRecord> getRecentStocks() {
        return TradeLocalManager.getTradeEntrustBuyStockInfo(mActivity);
    }

    @Override
    protected void clearRecentStocks() {
        TradeLocalManager.clearTradeEntrustBuyStockInfo(getContext());
    }

    @Override
    public void showTabBottomFragment() {
        // Scrolls to the top before showing the bottom tabs; the bundle tells the holdings adapter
        // that it was opened from the buy screen.
        mScrollView.scrollTo(0, 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("source_to_position", TabMyHoldingsAdapter.SourceType.buyFragment);
        tabBottomFragment = (TradeTabBottomFragment) showOrCreateFragment(getChildFragmentManager(), R.id.tab_bottom, TradeTabBottomFragment.class, "TradeTabBottomFragment", -1, -1, true, bundle);

        tabBottomFragment.setScrollView(mScrollView);
        // One event name per bottom tab, in tab order: holdings, today's deals, today's orders.
        tabBottomFragment.setLogEvents(new String[]{"mr.tab.wdcc",
                "mr.tab.drcj",
                "mr.tab.drwt"});
    }

    @Override
    public void openGGTTrade() {
        try {
            // Hands the current stock to the quick-trade URL for Hong Kong Stock Connect on tab 0,
            // then clears this screen. If anything in the block throws, such as a null
            // currentStock, the exception is discarded and clearData does not run.
            CustomURL.handle("dfcft://quicktrade?tradeflag=ggt&stock_code=" + currentStock.getCode() + "&stock_name=" + currentStock.getStockName() + "&stock_market=" + currentStock.getStockMarketStr() + "&tab_position=" + 0);
            clearData();//打开港股通后，清除数据
        } catch (Exception e) {
        }
    }

    @Override
    protected void initLogEventButtons() {
        // Maps each control's view id to its analytics event; a new map replaces any earlier one
        // on each call.
        logEventButtons = new HashMap<Integer, LogEventButton>();
        logEventButtons.put(R.id.button_price_minus, new LogEventButton("mr.jy.pricefall"));
        logEventButtons.put(R.id.button_price_plus, new LogEventButton("mr.jy.priceraise"));
        logEventButtons.put(R.id.button_amount_minus, new LogEventButton("mr.jy.numberfall"));
        logEventButtons.put(R.id.button_amount_plus, new LogEventButton("mr.jy.numberraise"));
        logEventButtons.put(R.id.button_entrust_pay_all, new LogEventButton("mr.jy.all"));
        logEventButtons.put(R.id.button_entrust_pay_1_2, new LogEventButton("mr.jy.half"));
        logEventButtons.put(R.id.button_entrust_pay_1_3, new LogEventButton("mr.jy.third"));
        logEventButtons.put(R.id.button_entrust_pay_1_4, new LogEventButton("mr.jy.quarter"));
        logEventButtons.put(R.id.button_buy_sell, new LogEventButton("mr.jy.buy"));
        logEventButtons.put(R.id.button_clear, new LogEventButton("mr.jy.clear"));
        logEventButtons.put(R.id.trade_type_layout, new LogEventButton("mr.jy.xjwt"));
    }

    @Override
    protected void onCodeDropdownClick() {
        EMLogEvent.onEvent(mActivity, "mr.jy.codetriangle");
    }

    @Override
    protected void onCodeFocusChange(boolean hasfocus) {
        // The focus hooks below log only when a field gains focus, not when it loses it.
        if (hasfocus)
            EMLogEvent.onEvent(mActivity, "mr.jy.putcode");
    }

    @Override
    protected void onPriceFocusChange(boolean hasfocus) {
        if (hasfocus)
            EMLogEvent.onEvent(mActivity, "mr.jy.putprice");
    }

    @Override
    protected void onAmountFocusChange(boolean hasfocus) {
        if (hasfocus)
            EMLogEvent.onEvent(mActivity, "mr.jy.putnumber");
    }

    @Override
    public void onPriceDeleteClick() {
        EMLogEvent.onEvent(mActivity, "mr.jy.pricedelete");
    }

    @Override
    protected void onLimitUpClick() {
        EMLogEvent.onEvent(mActivity, "mr.jy.limitup");
    }

    @Override
    protected void onLimitDownClick() {
        EMLogEvent.onEvent(mActivity, "mr.jy.limitdown");
    }
}
