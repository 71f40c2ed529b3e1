package com.elveza.android.trade;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elveza.android.trade.fragment.ggt.GGTTradeThunderBuyFragment;
import com.elveza.android.trade.fragment.ggt.GGTTradeThunderSellBuyBaseFragment;
import com.elveza.android.trade.fragment.ggt.GGTTradeThunderSellFragment;
import com.elveza.android.trade.ui.EditTextWithDel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HK connect quick buy and sell panels of a stock: the stock's price and lot, what may be
 * bought with the account's cash at the buying rate (whole lots) or sold of its holding, an order
 * confirmed and kept by the trade stand-in, and the orders it refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GgtThunderPanelTest extends CreditStubTest {

    private <T extends GGTTradeThunderSellBuyBaseFragment> T openPanel(T panel, String code) throws Exception {
        Bundle args = new Bundle();
        args.putString("stock_code", code);
        args.putString("stock_name", "腾讯控股");
        args.putString("stock_market", "HK");
        args.putInt("GGT_FLAG", 3);
        panel.setArguments(args);
        final T page = open(panel);
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(page, R.id.available_amount).length() > 0
                        && input(page, R.id.buy_sell_price).getRealText().length() > 0;
            }
        }));
        return page;
    }

    private static EditTextWithDel input(GGTTradeThunderSellBuyBaseFragment page, int id) {
        return (EditTextWithDel) page.getView().findViewById(id);
    }

    /** Taps the entrust button, confirms the order and returns the texts of the answer. */
    private static String order(GGTTradeThunderSellBuyBaseFragment page, String amount) throws Exception {
        input(page, R.id.buy_sell_amount).setText(amount);
        page.getView().findViewById(R.id.button_entrust_buy).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForDialog(confirm);
    }

    @Test
    public void aBuyFillsThePriceTellsWhatMayBeBoughtAndIsKept() throws Exception {
        GGTTradeThunderBuyFragment page = openPanel(new GGTTradeThunderBuyFragment(), "00700");
        assertEquals("289.6000", input(page, R.id.buy_sell_price).getRealText().toString());
        // 100000 RMB at 289.6 HKD x 0.92: 375 shares, 300 in lots of 100
        assertEquals("可买 300", text(page, R.id.available_amount));
        assertTrue(text(page, R.id.available_assets).contains("108695.65"));
        assertTrue(order(page, "200").contains("委托已提交，委托编号：G1"));
    }

    @Test
    public void ordersBeyondTheRulesAreRefused() throws Exception {
        GGTTradeThunderBuyFragment page = openPanel(new GGTTradeThunderBuyFragment(), "00700");
        // more than may be bought: told on the amount, nothing sent
        input(page, R.id.buy_sell_amount).setText("400");
        page.getView().findViewById(R.id.button_entrust_buy).performClick();
        PopupWindow tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("委托数量超过最大可委托数量", ((TextView) tips.getContentView().findViewById(R.id.tips_tv)).getText().toString());
        // not a whole lot: the server's refusal is shown
        assertTrue(order(page, "150").contains("买入数量必须为每手股数(100)的整数倍"));
    }

    @Test
    public void theOrderSentIsTheOneConfirmed() throws Exception {
        GGTTradeThunderBuyFragment page = openPanel(new GGTTradeThunderBuyFragment(), "00700");
        input(page, R.id.buy_sell_amount).setText("200");
        page.getView().findViewById(R.id.button_entrust_buy).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        input(page, R.id.buy_sell_amount).setText("150"); // changed while the confirm shows 200
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitForDialog(confirm).contains("委托已提交，委托编号：G1"));
    }

    @Test
    public void aSellTellsWhatMayBeSoldOfTheHolding() throws Exception {
        GGTTradeThunderSellFragment page = openPanel(new GGTTradeThunderSellFragment(), "00700");
        assertEquals("可卖 200", text(page, R.id.available_amount));
        assertTrue(order(page, "200").contains("委托已提交，委托编号：G1"));
    }
}
