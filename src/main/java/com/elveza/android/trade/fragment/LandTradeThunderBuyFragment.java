/*
 * Fills the hooks of the landscape quick order base for the buy side. These are the presenter that
 * places buy orders, the log event name of each button and input, the keyboard key id, the text of
 * the amount-available hint, and the look of the order button once an account is usable. The sell
 * panel fills the same hooks with sell values.
 */
package com.elveza.android.trade.fragment;

import android.text.Html;
import android.text.Spanned;

import com.elveza.android.common.presenter.BuyEntrustPresenter;
import com.elveza.android.common.presenter.LandTradePresenter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.LogEventButton;

import java.util.HashMap;

import skin.lib.SkinManager;

/**
 * The stock screen's landscape quick buy panel (买入): the panel of
 * {@link LandTradeThunderSellBuyBaseFragment} with a buy order presenter, its keyboard's buy key
 * and its log event names.
 */
public class LandTradeThunderBuyFragment extends LandTradeThunderSellBuyBaseFragment {

    @Override
    public void initPresenter() {
        // The buy order presenter is attached to this page as its view before the base gets it as
        // orderPresenter; the LandTradePresenter is built with true, where the sell panel passes
        // false.
        BuyEntrustPresenter entrustPresenter = new BuyEntrustPresenter();
        entrustPresenter.attachView(this);
        orderPresenter = entrustPresenter;
        presenter = new LandTradePresenter(this, this, true);
    }

    @Override
    void initViews() {
        // Maps each button's view id to its log event name; a fresh map replaces any earlier one
        // each time this runs.
        labelMap = new HashMap<Integer, String>();
        labelMap.put(R.id.close, "fx.btn.buy.close");
        labelMap.put(R.id.button_entrust_pay_all, "fx.btn.buy.all");
        labelMap.put(R.id.button_entrust_pay_1_2, "fx.btn.buy.half");
        labelMap.put(R.id.button_entrust_pay_1_3, "fx.btn.buy.third");
        labelMap.put(R.id.button_entrust_pay_1_4, "fx.btn.buy.quarter");
        labelMap.put(R.id.button_price_minus, "fx.btn.buy.pricefall");
        labelMap.put(R.id.button_price_plus, "fx.btn.buy.priceraise");
        labelMap.put(R.id.button_amount_minus, "fx.btn.buy.numberfall");
        labelMap.put(R.id.button_amount_plus, "fx.btn.buy.numberraise");
        labelMap.put(R.id.button_entrust_buy, "fx.btn.buy.button");
    }

    @Override
    void initData() {
        // The price and amount inputs get their own event names, kept in a map apart from the
        // buttons.
        hintMap = new HashMap<Integer, String>();
        hintMap.put(R.id.buy_sell_price, "fx.btn.buy.price");
        hintMap.put(R.id.buy_sell_amount, "fx.btn.buy.number");
    }

    @Override
    protected int getKeyboardKeyId() {
        // The sell panel returns -28 here.
        return -27;
    }

    @Override
    LogEventButton createPresenter() {
        return new LogEventButton("fx.btn.buy.switch");
    }

    @Override
    protected Spanned formatHint(String text) {
        // The buy format string takes two skin colours, each passed through
        // AccountCipher.formatColor, and then the text; the result is parsed as HTML, so the hint
        // follows the current skin.
        return Html.fromHtml(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_amount_available_buy_fromat,
                AccountCipher.formatColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_13))),
                AccountCipher.formatColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))),
                text));
    }

    @Override
    protected void onAccountStateChanged(boolean enabled) {
        // The base gives the no-account look (the login button); a usable account gets the buy button.
        if (enabled) {
            buyButton.setText(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_entrust_bottom_right_buy_btn));
            // The red background is looked up through SkinManager, so it matches the skin in use.
            buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_red_btn));
        }
    }
}
