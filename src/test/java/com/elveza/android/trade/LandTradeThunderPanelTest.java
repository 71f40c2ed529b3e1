/*
 * Opens the landscape quick buy and sell panels against the quote and trade servers of the base
 * test, after a login. open gives each panel the stock's arguments, attaches it to a fresh
 * activity and waits until the available amount is loaded. The tests then press a ratio button and
 * read the amount back. entrust places an order of 100 and digs the answer dialog's message out of
 * its view tree through message.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.trade.fragment.LandTradeThunderBuyFragment;
import com.elveza.android.trade.fragment.LandTradeThunderSellBuyBaseFragment;
import com.elveza.android.trade.fragment.LandTradeThunderSellFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The stock screen's landscape quick buy and sell panels (the stock screen opens them through the
 * TradeEntry service): what may be bought or sold comes from the trade stand-in, a part of it
 * fills the amount in whole lots, and an order is entrusted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandTradeThunderPanelTest extends TradeQuoteStubTest {

    @Test
    public void thePanelsShowWhatMayBeTradedAndEntrustAnOrder() throws Exception {
        // A null answer from login means it succeeded; the panels read the account's holdings only
        // after it.
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));

        LandTradeThunderSellBuyBaseFragment buy = open(new LandTradeThunderBuyFragment());
        assertEquals("买入", text(buy, R.id.button_entrust_buy));
        // Half of 14900 is 7450, which falls to the whole lot 7400.
        assertEquals("可买 14900", text(buy, R.id.available_amount));
        buy.getView().findViewById(R.id.button_entrust_pay_1_2).performClick();
        assertEquals("7400", text(buy, R.id.buy_sell_amount));
        assertTrue(entrust(buy).startsWith("委托已提交"));

        // The sell panel uses the same base class and the same button id; only its label and the
        // available amount change. Half of 1100 is 550, which falls to 500.
        LandTradeThunderSellBuyBaseFragment sell = open(new LandTradeThunderSellFragment());
        assertEquals("卖出", text(sell, R.id.button_entrust_buy));
        assertEquals("可卖 1100", text(sell, R.id.available_amount));
        sell.getView().findViewById(R.id.button_entrust_pay_1_2).performClick();
        assertEquals("500", text(sell, R.id.buy_sell_amount));
    }

    @Test
    public void aPriceOfOnlyADotAsksForNothing() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        LandTradeThunderSellBuyBaseFragment buy = open(new LandTradeThunderBuyFragment());
        // Focus is given and then taken away so that the panel handles the typed text as a
        // finished price. A lone dot must leave the available amount as it was loaded.
        TextView price = (TextView) buy.getView().findViewById(R.id.buy_sell_price);
        price.requestFocus();
        price.setText(".");
        price.clearFocus();
        assertEquals("可买 14900", text(buy, R.id.available_amount));
    }

    private static LandTradeThunderSellBuyBaseFragment open(final LandTradeThunderSellBuyBaseFragment panel) throws Exception {
        // These are the keys and values the panel reads: code, name, market, latest price and the
        // two price limits.
        Bundle args = new Bundle();
        args.putString("stock_code", "600000");
        args.putString("stock_name", "浦发银行");
        args.putString("stock_market", "1");
        args.putString("KEY_STOCK_LATEST_PRICE", "6.67");
        args.putString("KEY_STOCK_LIMIT_UP_PRICE", "7.28");
        args.putString("KEY_STOCK_LIMIT_DOWN_PRICE", "5.96");
        panel.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists before the wait below reads
        // it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // The available amount arrives from the server asynchronously; an empty text means it is
        // not loaded yet.
        TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(panel, R.id.available_amount).length() > 0;
            }
        });
        return panel;
    }

    /** Buys 100 at the panel's price and gives the message of the dialog that answers. */
    private static String entrust(LandTradeThunderSellBuyBaseFragment panel) throws Exception {
        // Clearing the recorded dialogs makes getLatestDialog see only the dialog this click
        // produces.
        ShadowDialog.reset();
        ((TextView) panel.getView().findViewById(R.id.buy_sell_amount)).setText("100");
        panel.getView().findViewById(R.id.button_entrust_buy).performClick();
        TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog came within the wait, the result is "", so the caller's startsWith check
        // fails instead of throwing.
        return dialog == null ? "" : message(dialog.getWindow().getDecorView());
    }

    private static String message(View view) {
        // Searches the view tree depth first in child order. It returns the first TextView
        // containing the marker, or "" when none matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains("委托")) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = message(((ViewGroup) view).getChildAt(i));
                if (!found.isEmpty()) {
                    return found;
                }
            }
        }
        return "";
    }

    private static String text(LandTradeThunderSellBuyBaseFragment panel, int id) {
        return ((TextView) panel.getView().findViewById(id)).getText().toString();
    }
}
