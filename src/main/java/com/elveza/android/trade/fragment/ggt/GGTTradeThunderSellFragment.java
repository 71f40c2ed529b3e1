/*
 * Fills in the sell side of the one-screen quick-order panel for the Shanghai and Shenzhen Hong
 * Kong connect channels, on top of the base fragment that holds the inputs, buttons, presenters
 * and account state. createPresenter builds a single CreditSellPresenter and stores it in both
 * tradePresenter and entrustPresenter, so max-sell queries, order modifications and placeOrder all
 * reach one object. The hooks supply sell keyboard types, the sell order-type list and default,
 * blue/green styling and ggtsell analytics names. It also overrides formatBuyTotal and
 * buildAvailableBuyText so the shared total and available-amount texts read as sell figures.
 * onStockInfo and setAccountLoading re-query the maximum sellable amount only while accountState
 * is Normal.
 */
package com.elveza.android.trade.fragment.ggt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;

import com.elveza.android.common.presenter.CreditSellPresenter;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.LogEventButton;
import com.elveza.android.trade.widget.DictPickerDialog;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.service.hk.trade.bean.StockInfo;
import com.elveza.service.hk.trade.common.HkTradeDict;

import java.util.HashMap;
import java.util.List;

import skin.lib.SkinManager;

/**
 * 闪电下单卖出模块
 */
public class GGTTradeThunderSellFragment extends GGTTradeThunderSellBuyBaseFragment {


    //===lifecycle=============================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewLastChance() {
        // Base setup runs first; the sell keyboard types and intercept map below are applied after
        // it.
        super.initViewLastChance();

        // Price uses keyboard type 45 and amount uses 25, in place of the buy side's 42 and 22.
        priceInput.setmKeyboardType(45);
        amountInput.setmKeyboardType(25);
        // 需要拦截的键码
        HashMap<Integer, Boolean> hashMap = new HashMap<>();
        // Only key code -3 is entered, and the same map object goes to both inputs.
        hashMap.put(-3, true);
        priceInput.setKeyboardInterceptMap(hashMap);
        amountInput.setKeyboardInterceptMap(hashMap);
    }

    @Override
    public void createPresenter() {
        // One presenter fills both roles, so queries and orders go through the same object.
        CreditSellPresenter sellPresenter = new CreditSellPresenter(getContext(), this, this, marketType);
        tradePresenter = sellPresenter;
        entrustPresenter = sellPresenter;
    }

    @Override
    protected List<HkTradeDict> getHkTradeDicts() {
        // Returns the static sell list, in place of the buy fragment's DictPickerDialog.buyDicts.
        return DictPickerDialog.sellDicts;
    }

    @Override
    public void refreshTradeSettings() {
        // Resets the order type to the sell default and shows its label; the max-sell queries and
        // the confirm dialog both read hkTradeDict.getValue() afterwards.
        hkTradeDict = HkTradeDictHelper.getSellDict();
        orderAttrText.setText(hkTradeDict.getLabel());
    }

    @Override
    public void showConfirmDialog() {

        final String price = priceInput.getRealText().toString().trim();
        final String amount = amountInput.getRealText().toString().trim();
        // The order type is captured with price and amount, so changing it while the dialog is
        // open does not change what is sent.
        final String dictValue = hkTradeDict.getValue();
        StringBuilder msg = new StringBuilder();
        // Builds HTML: marketType "HG" shows the Shanghai label and any other value shows
        // Shenzhen; sell price and amount are wrapped in red font tags. marketType must be
        // non-null because equals is called on it.
        msg.append("委托通道：").append(marketType.equals("HG") ? "沪港通" : "深港通").append("<br/>")
                .append("证券代码：").append(stockCode).append("<br/>")
                .append("证券名称：").append(stockName).append("<br/>")
                .append("委托方式：").append(orderAttrText.getText()).append("<br/>")
                .append("卖出价格：").append("<font color=\"#FF0000\">").append(price).append("</font>").append("<br/>")
                .append("卖出数量：").append("<font color=\"#FF0000\">").append(amount).append("</font>");

        // The price and amount shown are read once when the dialog opens. The confirm button sends
        // those same values, so edits made while the dialog is open are not sent.
        alertDialog = DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity,
                "港股通卖出委托", msg.toString(), Gravity.LEFT,
                "确定卖出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { // 确定按钮
                        // 日志
                        EMLogEvent.w(mActivity, "fx.btn.sell.confirm");
                        // Dismissing before the network check means that with no network the
                        // dialog closes, an error toast shows, and nothing is sent until the user
                        // confirms again.
                        alertDialog.dismiss();
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showErrorToast(R.string.network_connect_check);
                            return;
                        }

                        // Sends the values captured when the dialog opened, with the same constant
                        // "0" the buy side passes.
                        entrustPresenter.placeOrder(marketType, "0", price,
                                amount, stockCode,
                                dictValue);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 日志
                        EMLogEvent.w(mActivity, "fx.btn.sell.abort");
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    @Override
    void initViews() {
        // Maps each panel view id to its sell-side analytics name; the ids match those the buy
        // fragment registers, and the buy button's id is logged as the sell action. Each call
        // replaces the map.
        clickLogEvents = new HashMap<Integer, String>();
        clickLogEvents.put(R.id.close, "fx.btn.ggtsell.close");//关闭
        clickLogEvents.put(R.id.view_my_trade, "fx.btn.ggtsell.ckwt");//查看委托
        clickLogEvents.put(R.id.button_price_minus, "fx.btn.ggtsell.pricefall");//卖出价格：减
        clickLogEvents.put(R.id.button_price_plus, "fx.btn.ggtsell.priceraise");//卖出价格：加
        clickLogEvents.put(R.id.button_amount_minus, "fx.btn.ggtsell.numberfall");//卖出数量：减
        clickLogEvents.put(R.id.button_amount_plus, "fx.btn.ggtsell.numberraise");//卖出数量：加
        clickLogEvents.put(R.id.trade_type_layout, "fx.btn.ggtsell.choose");//委托方式
        clickLogEvents.put(R.id.button_entrust_cancel, "fx.btn.ggtsell.cancel");//撤单
        clickLogEvents.put(R.id.button_entrust_pay_all, "fx.btn.ggtsell.all");//全仓
        clickLogEvents.put(R.id.button_entrust_pay_1_2, "fx.btn.ggtsell.half");//半仓
        clickLogEvents.put(R.id.button_entrust_pay_1_3, "fx.btn.ggtsell.third");//三分仓
        clickLogEvents.put(R.id.button_entrust_pay_1_4, "fx.btn.ggtsell.quarter");//四分仓
        clickLogEvents.put(R.id.button_entrust_buy, "fx.btn.ggtsell.sell");//卖出
    }

    @Override
    void initListeners() {
        // Names the focus events for the price and amount inputs on the sell side.
        focusLogEvents = new HashMap<Integer, String>();
        focusLogEvents.put(R.id.buy_sell_price, "fx.btn.ggtsell.price");
        focusLogEvents.put(R.id.buy_sell_amount, "fx.btn.ggtsell.number");
    }

    @Override
    LogEventButton getClickLogEventType() {
        return new LogEventButton("fx.btn.ggtsell.switch");
    }

    @Override
    void setKeyboardVisible(boolean visible) {
        // Only visible == true applies the sell styling, with the _new images, skin color 23 and a
        // blue arrow; false leaves the current look untouched.
        if (visible) {
            priceMinusButton.setImageResource(R.drawable.trade_minus_new);
            pricePlusButton.setImageResource(R.drawable.trade_add_new);
            amountMinusButton.setImageResource(R.drawable.trade_minus_new);
            amountPlusButton.setImageResource(R.drawable.trade_add_new);
            payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
            payHalfButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
            payThirdButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
            payQuarterButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
            orderAttrIcon.setImageResource(R.drawable.arrow_blue_down);
            buyButton.setText(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_entrust_bottom_right_sell_btn));
            // The green button shape and sell label set this button apart from the buy side's red
            // one.
            buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_green_btn));
        }
    }

    @Override
    protected int getPriceKey() {
        // Sell side returns -28; the buy fragment returns -27.
        return -28;
    }

    @Override
    protected String formatBuyTotal(String total) {
        // Inserts the total into the sell-total format string, so the shared total field shows
        // sell wording.
        return mActivity.getResources().getString(R.string.trade_thunder_sell_buy_sell_total_fromat, total);
    }

    @Override
    protected Spanned buildAvailableBuyText(String amount) {
        // Format arguments, in order: skin color 13 as an HTML color, skin color 20 as an HTML
        // color, then the amount; Html.fromHtml turns the result into styled text for the
        // available-amount field.
        return Html.fromHtml(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_amount_available_sell_fromat,
                AccountCipher.formatHtmlColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_13))),
                AccountCipher.formatHtmlColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))),
                amount));
    }

    @Override
    public void onStockInfo(final StockInfo stockInfo) {
        // Outside the Normal account state the update is ignored; view work is posted through
        // runOnUiThread so it runs on the UI thread.
        if (accountState == AccountState.Normal) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The unit hint and cleared amount change only when the unit text is
                    // non-empty; the max-sell query runs in both cases, with an empty stock name.
                    if (stockInfo != null && !TextUtils.isEmpty(stockInfo.getmMrdw())) {
                        amountInput.setHint(getResources().getString(R.string.hk_buy_sell_unit, stockInfo.getmMrdw()));
                        amountInput.setText("");
                    }
                    entrustPresenter.queryMaxSell(marketType, priceInput.getRealText().toString().trim(),
                            stockCode, "", hkTradeDict.getValue(), false);
                }
            });
        }
    }

    @Override
    public void setAccountLoading(boolean loading) {
        // Requires a Normal account, a non-null price input and a ready keyboard before querying
        // or modifying anything.
        if (accountState == AccountState.Normal && priceInput != null && HkTradeDictHelper.isKeyboardReady(priceInput)) {
            // Example: hasStock false and loading false triggers queryMaxSell with the current
            // price; hasStock true or loading true calls modifyOrder with the current price and
            // order type.
            if (!entrustPresenter.hasStock(stockCode) && !loading) {
                entrustPresenter.queryMaxSell(marketType, priceInput.getRealText().toString().trim(), stockCode, stockName,
                        hkTradeDict.getValue(), false);
            } else {
                entrustPresenter.modifyOrder(marketType, stockCode, stockName, priceInput.getRealText().toString().trim(), hkTradeDict.getValue());
            }
        }
    }
}
