/*
 * Fills in the buy side of a one-screen quick-order panel for the Shanghai and Shenzhen Hong Kong
 * connect channels, on top of a base fragment that holds the inputs, buttons, presenters and
 * account state. createPresenter builds a single CreditBuyPresenter and stores it as both
 * tradePresenter and entrustPresenter, so max-buy queries, order modifications and placeOrder all
 * go to one object. The other hooks supply buy-specific keyboard types, the buy order-type list
 * and default, red styling and analytics event names. showConfirmDialog shows an HTML summary and
 * places the order on confirmation. onStockInfo and setAccountLoading re-query the maximum buyable
 * amount, but only while accountState is Normal.
 */
package com.elveza.android.trade.fragment.ggt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.elveza.android.common.presenter.CreditBuyPresenter;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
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
 * 闪电下单买入模块
 */
public class GGTTradeThunderBuyFragment extends GGTTradeThunderSellBuyBaseFragment {

    //===lifecycle=============================================


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initViewLastChance() {
        // Base setup runs first; the keyboard types and intercept map below are applied after it.
        super.initViewLastChance();

        // Price uses keyboard type 42 and amount uses 22; the sell fragment uses 45 and 25, so
        // these values are the only difference between the two sides here.
        priceInput.setmKeyboardType(42);
        amountInput.setmKeyboardType(22);
        // 需要拦截的键码
        HashMap<Integer, Boolean> hashMap = new HashMap<>();
        // Only key code -3 is entered, and the same map object is passed to both inputs.
        hashMap.put(-3, true);
        priceInput.setKeyboardInterceptMap(hashMap);
        amountInput.setKeyboardInterceptMap(hashMap);
    }

    @Override
    public void createPresenter() {
        // One presenter fills both roles, so any state it keeps is shared by queries and orders.
        CreditBuyPresenter buyPresenter = new CreditBuyPresenter(getContext(), this, this, marketType);
        tradePresenter = buyPresenter;
        entrustPresenter = buyPresenter;
    }

    @Override
    protected List<HkTradeDict> getHkTradeDicts() {
        // Returns the static buy list; the sell fragment returns DictPickerDialog.sellDicts
        // instead.
        return DictPickerDialog.buyDicts;
    }

    @Override
    public void refreshTradeSettings() {
        // Resets the order type to the buy default and shows its label; later queries and the
        // confirm dialog read hkTradeDict.getValue(), so this choice decides the type that is
        // sent.
        hkTradeDict = HkTradeDictHelper.getBuyDict();
        orderAttrText.setText(hkTradeDict.getLabel());
    }

    @Override
    public void showConfirmDialog() {
        final String price = priceInput.getRealText().toString().trim();
        final String amount = amountInput.getRealText().toString().trim();
        // The order type is captured here along with price and amount, so a type change made after
        // the dialog opens is not sent either.
        final String dictValue = hkTradeDict.getValue();
        StringBuilder msg = new StringBuilder();
        // Builds HTML: marketType "HG" shows the Shanghai channel label and any other value shows
        // Shenzhen; price and amount are wrapped in red font tags. marketType must be non-null
        // because equals is called on it.
        msg.append("委托通道：").append(marketType.equals("HG") ? "沪港通" : "深港通").append("<br/>")
                .append("证券代码：").append(stockCode).append("<br/>")
                .append("证券名称：").append(stockName).append("<br/>")
                .append("委托方式：").append(orderAttrText.getText()).append("<br/>")
                .append("买入价格：").append("<font color=\"#FF0000\">").append(price).append("</font>").append("<br/>")
                .append("买入数量：").append("<font color=\"#FF0000\">").append(amount).append("</font>");

        // The price and amount shown are read once when the dialog opens. The confirm button sends
        // those same values, so edits made while the dialog is open are not sent.
        alertDialog = DialogUtils.createAlertDialogWithGravityTwoButtons(mActivity,
                "港股通买入委托", msg.toString(), Gravity.LEFT,
                "确定买入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { // 确定按钮
                        // 日志
                        EMLogEvent.w(mActivity, "fx.btn.buy.confirm");
                        // The dialog is dismissed before the network check, so with no network it
                        // closes, shows an error toast, and no order is placed until the user
                        // confirms again.
                        alertDialog.dismiss();
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showErrorToast(R.string.network_connect_check);
                            return;
                        }
                        entrustPresenter.placeOrder(marketType,
                                "0",
                                price,
                                amount,
                                stockCode, dictValue);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 日志
                        EMLogEvent.w(mActivity, "fx.btn.buy.abort");
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    @Override
    void initViews() {
        // Maps each panel view id to its buy-side analytics name; the sell fragment registers the
        // same ids with ggtsell names. A new map replaces the old one on each call.
        clickLogEvents = new HashMap<Integer, String>();
        clickLogEvents.put(R.id.close, "fx.btn.ggtbuy.close");//关闭
        clickLogEvents.put(R.id.view_my_trade, "fx.btn.ggtbuy.ckwt");//查看委托
        clickLogEvents.put(R.id.button_price_minus, "fx.btn.ggtbuy.pricefall");//买入价格：减
        clickLogEvents.put(R.id.button_price_plus, "fx.btn.ggtbuy.priceraise");//买入价格：加
        clickLogEvents.put(R.id.button_amount_minus, "fx.btn.ggtbuy.numberfall");//买入数量：减
        clickLogEvents.put(R.id.button_amount_plus, "fx.btn.ggtbuy.numberraise");//买入数量：加
        clickLogEvents.put(R.id.trade_type_layout, "fx.btn.ggtbuy.choose");//委托方式
        clickLogEvents.put(R.id.button_entrust_cancel, "fx.btn.ggtbuy.cancel");//撤单
        clickLogEvents.put(R.id.button_entrust_pay_all, "fx.btn.ggtbuy.all");//全仓
        clickLogEvents.put(R.id.button_entrust_pay_1_2, "fx.btn.ggtbuy.half");//半仓
        clickLogEvents.put(R.id.button_entrust_pay_1_3, "fx.btn.ggtbuy.third");//三分仓
        clickLogEvents.put(R.id.button_entrust_pay_1_4, "fx.btn.ggtbuy.quarter");//四分仓
        clickLogEvents.put(R.id.button_entrust_buy, "fx.btn.ggtbuy.buy");//买入
    }

    @Override
    void initListeners() {
        // Names the focus events for the price and amount inputs.
        focusLogEvents = new HashMap<Integer, String>();
        focusLogEvents.put(R.id.buy_sell_price, "fx.btn.ggtbuy.price");
        focusLogEvents.put(R.id.buy_sell_amount, "fx.btn.ggtbuy.number");
    }

    @Override
    LogEventButton getClickLogEventType() {
        return new LogEventButton("fx.btn.ggtbuy.switch");
    }

    @Override
    void setKeyboardVisible(boolean visible) {
        // Only visible == true restyles the panel in red; false leaves the current images, colors
        // and button text as they are.
        if (visible) {
            priceMinusButton.setImageResource(R.drawable.trade_minus_red);
            pricePlusButton.setImageResource(R.drawable.trade_add_red);
            amountMinusButton.setImageResource(R.drawable.trade_minus_red);
            amountPlusButton.setImageResource(R.drawable.trade_add_red);
            payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_20));
            payHalfButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_20));
            payThirdButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_20));
            payQuarterButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_20));
            orderAttrIcon.setImageResource(R.drawable.arrow_red_down);
            buyButton.setText(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_entrust_bottom_right_buy_btn));
            buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_red_btn));
        }
    }

    @Override
    protected int getPriceKey() {
        // Buy side returns -27; the sell fragment returns -28.
        return -27;
    }

    @Override
    public void onStockInfo(final StockInfo stockInfo) {
        // Outside the Normal account state the update is ignored; the view work is posted through
        // runOnUiThread so it runs on the UI thread whichever thread calls this.
        if (accountState == AccountState.Normal) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The hint and the cleared amount change only when the unit text is non-empty;
                    // the max-buy query below runs in both cases, passing an empty stock name.
                    if (stockInfo != null && !TextUtils.isEmpty(stockInfo.getmMrdw())) {
                        amountInput.setHint(getResources().getString(R.string.hk_buy_sell_unit, stockInfo.getmMrdw()));
                        amountInput.setText("");
                    }

                    entrustPresenter.queryMaxBuy(marketType, priceInput.getRealText().toString().trim(),
                            stockCode, "", hkTradeDict.getValue(), false);
                }
            });
        }
    }

    @Override
    public void setAccountLoading(boolean loading) {

        // Nothing happens unless the account is Normal, the price input exists and
        // HkTradeDictHelper reports its keyboard ready.
        if (accountState == AccountState.Normal && priceInput != null && HkTradeDictHelper.isKeyboardReady(priceInput)) {
            // Example: no held entry for stockCode and loading false queries the maximum buy; if
            // either hasStock is true or loading is true, modifyOrder is called with the current
            // price and order type.
            if (!entrustPresenter.hasStock(stockCode) && !loading) {
                entrustPresenter.queryMaxBuy(marketType, priceInput.getRealText().toString().trim(), stockCode, stockName,
                        hkTradeDict.getValue(), false);
            } else {
                entrustPresenter.modifyOrder(marketType, stockCode, stockName, priceInput.getRealText().toString().trim(), hkTradeDict.getValue());
            }
        }
    }
}
