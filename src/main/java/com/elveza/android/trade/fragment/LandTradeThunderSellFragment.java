/*
 * Fills the hooks of the landscape quick order base for the sell side. These are the presenter
 * that places sell orders, the log event name of each button and input, the keyboard key id, the
 * text of the amount-available hint, and the look of the order button once an account is usable.
 * The buy panel fills the same hooks with buy values.
 */
package com.elveza.android.trade.fragment;

import android.text.Html;
import android.text.Spanned;

import com.elveza.android.common.presenter.SellEntrustPresenter;
import com.elveza.android.common.presenter.LandTradePresenter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.LogEventButton;

import java.util.HashMap;

import skin.lib.SkinManager;

/**
 * The stock screen's landscape quick sell panel (卖出): the panel of
 * {@link LandTradeThunderSellBuyBaseFragment} with a sell order presenter, its keyboard's sell key
 * and its log event names.
 */
public class LandTradeThunderSellFragment extends LandTradeThunderSellBuyBaseFragment {

    @Override
    public void initPresenter() {
        // The sell order presenter is attached to this page as its view before the base gets it as
        // orderPresenter; the LandTradePresenter is built with false, where the buy panel passes
        // true.
        SellEntrustPresenter entrustPresenter = new SellEntrustPresenter();
        entrustPresenter.attachView(this);
        orderPresenter = entrustPresenter;
        presenter = new LandTradePresenter(this, this, false);
    }

    @Override
    void initViews() {
        // Maps each button's view id to its log event name; the order button keeps the id
        // button_entrust_buy on this side too.
        labelMap = new HashMap<Integer, String>();
        labelMap.put(R.id.close, "fx.btn.sell.close");
        labelMap.put(R.id.button_entrust_pay_all, "fx.btn.sell.all");
        labelMap.put(R.id.button_entrust_pay_1_2, "fx.btn.sell.half");
        labelMap.put(R.id.button_entrust_pay_1_3, "fx.btn.sell.third");
        labelMap.put(R.id.button_entrust_pay_1_4, "fx.btn.sell.quarter");
        labelMap.put(R.id.button_price_minus, "fx.btn.sell.pricefall");
        labelMap.put(R.id.button_price_plus, "fx.btn.sell.priceraise");
        labelMap.put(R.id.button_amount_minus, "fx.btn.sell.numberfall");
        labelMap.put(R.id.button_amount_plus, "fx.btn.sell.numberraise");
        labelMap.put(R.id.button_entrust_buy, "fx.btn.sell.button");
    }

    @Override
    void initData() {
        // The price and amount inputs get their own event names, kept in a map apart from the
        // buttons.
        hintMap = new HashMap<Integer, String>();
        hintMap.put(R.id.buy_sell_price, "fx.btn.sell.price");
        hintMap.put(R.id.buy_sell_amount, "fx.btn.sell.number");
    }

    @Override
    protected int getKeyboardKeyId() {
        // The buy panel returns -27 here.
        return -28;
    }

    @Override
    LogEventButton createPresenter() {
        return new LogEventButton("fx.btn.sell.switch");
    }

    @Override
    protected Spanned formatHint(String text) {
        // The sell format string takes two skin colours, each passed through
        // AccountCipher.formatColor, and then the text; the result is parsed as HTML, so the hint
        // follows the current skin.
        return Html.fromHtml(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_amount_available_sell_fromat,
                AccountCipher.formatColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_13))),
                AccountCipher.formatColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))),
                text));
    }

    @Override
    protected void onAccountStateChanged(boolean enabled) {
        // The base gives the no-account look (the login button); a usable account gets the sell button.
        if (enabled) {
            // The base's field is named buyButton, but on this panel it becomes the sell button,
            // with a green background looked up through SkinManager.
            buyButton.setText(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_entrust_bottom_right_sell_btn));
            buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_green_btn));
        }
    }
}
