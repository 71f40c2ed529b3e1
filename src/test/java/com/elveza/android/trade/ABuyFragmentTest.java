package com.elveza.android.trade;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.common.fragment.ABuyFragment;
import com.elveza.android.common.fragment.ASellFragment;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.fragment.TradeFrameFragment;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.service.trade.bean.Position;
import com.elveza.service.trade.req.fund.HoldingsRequest;
import com.elveza.service.trade.response.fund.PositionListResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The A-share buy page as the buy link of a stock opens it in the trade frame: the quote comes from the quote
 * stand-in, the price from its best ask, the most that may be bought from the trade stand-in,
 * and a buy confirmed is placed and deals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ABuyFragmentTest extends TradeQuoteStubTest {

    @Before
    public void registerModules() {
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.register(new TradeModule());
    }

    @Test
    public void theStockGetsItsQuoteAndPriceAndABuyConfirmedDeals() throws Exception {
        TradeFrameFragment frame = openBuyPage();
        assertEquals("6.67", text(R.id.buy_sell_price, frame));
        assertEquals("涨停 7.28", text(R.id.text_limit_up, frame));
        assertTrue(text(R.id.max_amount_text, frame), text(R.id.max_amount_text, frame).startsWith("最大可买"));

        confirmBuy(frame, "500");
        assertEquals("1500", held("600000"));
    }

    @Test
    public void aBuyOverTheCashGetsTheServersRefusalShown() throws Exception {
        TradeFrameFragment frame = openBuyPage();
        String answer = TradeTestSupport.texts(confirmBuy(frame, "20000").getWindow().getDecorView());
        assertTrue(answer, answer.contains("可用资金不足"));
    }

    @Test
    public void theSellPageSellsFromTheHoldingsAndRefusesMoreThanHeld() throws Exception {
        TradeFrameFragment frame = openPage(1, ASellFragment.class);
        assertEquals("6.66", text(R.id.buy_sell_price, frame)); // the best bid
        assertTrue(text(R.id.max_amount_text, frame), text(R.id.max_amount_text, frame).contains("1000"));

        confirmBuy(frame, "300");
        assertEquals("700", held("600000"));
        String answer = TradeTestSupport.texts(confirmBuy(frame, "5000").getWindow().getDecorView());
        assertTrue(answer, answer.contains("可用股份不足"));
        assertEquals("700", held("600000"));
    }

    @Test
    public void theLimitPriceTypeIsChosenBeforeTheStocksFirstQuote() throws Exception {
        // 600036 is a stock that the quote stand-in holds no quote of
        final TradeFrameFragment frame = open(0, "600036&stock_name=%E6%8B%9B%E5%95%86%E9%93%B6%E8%A1%8C", ABuyFragment.class);
        frame.getCurrentPage().getView().findViewById(R.id.trade_type_layout).performClick();
        EntrustTypeDialog types = (EntrustTypeDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) types.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame.getCurrentPage().getView().findViewById(R.id.buy_sell_price).isEnabled());
    }

    private static String held(String code) throws Exception {
        PositionListResponse holdings = new PositionListResponse(TradeTestSupport.send(
                new HoldingsRequest((short) 303, "", "", "", 0, "").build()));
        for (Position p : holdings.getPositions()) {
            if (code.equals(p.mZqdm)) {
                return p.mZqsl;
            }
        }
        return null;
    }

    /** Logs in and opens the buy link of 600000; gives the frame once its buy page shows a price. */
    private static TradeFrameFragment openBuyPage() throws Exception {
        return openPage(0, ABuyFragment.class);
    }

    /** Logs in and opens the buy (0) or sell (1) link of 600000; gives the frame once its page shows a price. */
    private static TradeFrameFragment openPage(int tab, final Class<?> page) throws Exception {
        final TradeFrameFragment frame = open(tab, "600000&stock_name=%E6%B5%A6%E5%8F%91%E9%93%B6%E8%A1%8C", page);
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.buy_sell_price, frame).length() > 0 && text(R.id.max_amount_text, frame).length() > 0;
            }
        }));
        return frame;
    }

    /** Logs in and opens the buy (0) or sell (1) link of a Shanghai stock (its code and name); gives the frame once its page shows. */
    private static TradeFrameFragment open(int tab, String stock, final Class<?> page) throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        TradeFrameActivity activity = TradeTestSupport.openTradeLink("dfcft://quicktrade?tab_position=" + tab + "&stock_code=" + stock
                + "&stock_market=SH");
        final TradeFrameFragment frame = (TradeFrameFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.trade_container);
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isInstance(frame.getCurrentPage()) && frame.getCurrentPage().getView() != null;
            }
        }));
        return frame;
    }

    /** Buys (or sells) a quantity at the price shown, confirmed; gives the dialog of the server's answer. */
    private static Dialog confirmBuy(TradeFrameFragment frame, String quantity) throws Exception {
        ((EditText) frame.getCurrentPage().getView().findViewById(R.id.buy_sell_count)).setText(quantity);
        frame.getCurrentPage().getView().findViewById(R.id.button_buy_sell).performClick();
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() != null;
            }
        }));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id, TradeFrameFragment frame) {
        return ((TextView) frame.getCurrentPage().getView().findViewById(id)).getText().toString();
    }
}
