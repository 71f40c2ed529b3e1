/*
 * Runs the stock and super level-2 screens against the stock detail test servers and checks what
 * the trade entry points open. After a login, each test presses a dock or deal button and then
 * waits for the fragment placed in the bottom panel container, which panel reads back. The reverse
 * repo test also follows keyboard handling, the lending figures, the confirm dialog and the cash
 * from the asset service. Each test starts logged out with the network manager cleared.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.activity.SuperLv2Activity;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.trade.fragment.TradeThunderCancelOrderFragment;
import com.elveza.android.trade.fragment.TradeThunderSellBuyFragment;
import com.elveza.android.trade.fragment.TreasuryBondsAntiRepoTradeThunderFragment;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.widget.AddMinusEditText;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.fund.AssetsResponse;
import com.elveza.service.trade.req.stock.AssetsRequest;
import com.elveza.service.trade.req.stock.EntrustSubmitRequest;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import skin.lib.SkinManager;

import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The trade service (TradeEntry) as the stock screen uses it: a screen is left without a fault
 * (its page log asks the service for the trade account), and the dock's buy button opens the
 * trade panel of the stock, the reverse repo panel for a treasury repo code (which shows the most cash
 * that may be lent, asks the lending terms, shows the income and fee, and lends the money entered
 * at the rate entered); the deal dialog's
 * cancel opens the cancel panel; on the super level-2 screen a price tapped in the queue fills the panel's price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeEntryServiceTest {

    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        // The servers start first; skins, the network manager's state and every login are reset
        // afterwards, so no test inherits an earlier test's session.
        servers = StockDetailTestSupport.start();
        SkinManager.init(RuntimeEnvironment.getApplication());
        NetworkManager.getInstance().clear();
        UserInfo.getInstance().loginOutAllFunc();
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    private static Intent stockScreen(String code, String name) {
        // The screen reads its stock from the "stock" extra as a Stock of code and name.
        return new Intent(RuntimeEnvironment.getApplication(), StockActivity.class).putExtra("stock", new Stock(code, name));
    }

    @Test
    public void aStockScreenIsLeftWithoutAFault() {
        ActivityController<StockActivity> screen = Robolectric.buildActivity(StockActivity.class,
                stockScreen("SH600000", "浦发银行")).setup();
        // Runs the full teardown so that anything the screen does on pause, stop and destroy is
        // exercised.
        screen.pause().stop().destroy();
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void theDockBuyButtonOpensTheStocksTradePanel() throws Exception {
        assertNull(TradeTestSupport.login("540012345678", "123456"));
        final StockActivity activity = servers.open(StockActivity.class, stockScreen("SH600000", "浦发银行"));
        activity.findViewById(R.id.dock_deal_buy).performClick();
        // The panel appears in the bottom container only after the click is handled, and its view
        // only once it is attached, so both are awaited.
        assertTrue(waitFor(() -> panel(activity) instanceof TradeThunderSellBuyFragment && panel(activity).getView() != null));
        // Trade type 0 is what the dock's buy button is expected to pass.
        assertEquals(0, panel(activity).getArguments().getInt("KEY_TRADE_TYPE"));
        // Removing the non-digits drops any market prefix, so SH600000 and 600000 compare alike.
        assertEquals("600000", panel(activity).getArguments().getString("stock_code").replaceAll("\\D", ""));
    }

    @Test
    public void aTreasuryRepoCodeOpensTheReverseRepoPanelWhichLendsTheMoney() throws Exception {
        assertNull(TradeTestSupport.login("540012345678", "123456"));
        final StockActivity activity = servers.open(StockActivity.class, stockScreen("SH204001", "GC001"));
        // Waits until the latest rate is on screen before pressing buy, so the panel can take that
        // rate.
        assertTrue(waitFor(() -> TradeTestSupport.texts(activity.getWindow().getDecorView()).contains("2.345")));
        activity.findViewById(R.id.dock_deal_buy).performClick();
        assertTrue(waitFor(() -> panel(activity) instanceof TreasuryBondsAntiRepoTradeThunderFragment && panel(activity).getView() != null));
        // back with a field's keyboard open closes only the keyboard
        rate(activity).getmETMiddle().requestFocus();
        assertTrue(KeyboardManager.getInstance().isShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(KeyboardManager.getInstance().isShowing());
        assertTrue(panel(activity) instanceof TreasuryBondsAntiRepoTradeThunderFragment && !activity.isFinishing());
        BigDecimal before = cash();
        assertEquals("2.345", rate(activity).getEditTextValue()); // the latest rate of GC001
        // the cash that may be lent: units of 100 yuan in lots of 100 that the cash of 100000 pays with the fee
        assertTrue(waitFor(() -> TradeTestSupport.texts(panel(activity).getView()).contains("最多可借 90000")));
        ((AddMinusEditText) panel(activity).getView().findViewById(R.id.lend_money)).setEditTextValue("50000");
        // the lending terms (366): a day, interest on 2.345 % a year, a fee of 0.001 %
        assertTrue(waitFor(() -> TradeTestSupport.texts(panel(activity).getView()).contains("预计收益 3.21")));
        // The first click shows a confirm dialog that repeats the terms before anything is sent.
        panel(activity).getView().findViewById(R.id.button_entrust_buy).performClick();
        final Dialog confirm = ShadowDialog.getLatestDialog();
        String terms = TradeTestSupport.texts(confirm.getWindow().getDecorView());
        // The fee is 0.001 % of 50000, which is 0.50.
        assertTrue(terms, terms.contains("借款天数：1天") && terms.contains("预计收益 3.21") && terms.contains("手续费 0.50"));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer is a second dialog, so the wait needs a latest dialog that is not the
        // confirm.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() != null));
        String answer = TradeTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(answer, answer.contains("委托已提交"));
        // Cash must drop by at least the 50000 lent; the fee can make the drop larger.
        assertTrue(before.subtract(cash()).compareTo(new BigDecimal("50000")) >= 0);
    }

    private static AddMinusEditText rate(StockActivity activity) {
        return (AddMinusEditText) panel(activity).getView().findViewById(R.id.nhsyl);
    }

    private static BigDecimal cash() throws Exception {
        return new BigDecimal(new AssetsResponse(TradeTestSupport.send(new AssetsRequest((short) 2001, "RMB").build())).getAssetsList().get(0).getKyzj());
    }

    @Test
    public void theDockDealDialogsCancelOpensTheCancelPanelWithTheWaitingOrder() throws Exception {
        assertNull(TradeTestSupport.login("540012345678", "123456"));
        // Places a waiting buy of 300 at 6.00 before the screen opens, so the cancel panel has an
        // order of this stock to list.
        TradeTestSupport.send(new EntrustSubmitRequest("B", "HA", "A123456789", "600000", "6.00", "300", 0).build());
        final StockActivity activity = servers.open(StockActivity.class, stockScreen("SH600000", "浦发银行"));
        // The deal button shows a dialog fragment tagged DockDealDialog, whose view dialogView
        // looks up.
        activity.findViewById(R.id.dock_deal).performClick();
        assertTrue(waitFor(() -> dialogView(activity) != null));
        dialogView(activity).findViewById(R.id.deal_order_cancel).performClick();
        assertTrue(waitFor(() -> panel(activity) instanceof TradeThunderCancelOrderFragment && panel(activity).getView() != null
                && TradeTestSupport.texts(panel(activity).getView()).contains("浦发银行")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the queue's drawers measure their text
    public void aPriceTappedInTheLevel2QueueFillsTheTradePanelsPrice() throws Exception {
        assertNull(TradeTestSupport.login("540012345678", "123456"));
        // The buy button is expected to open the panel in place only once this configuration is
        // loaded.
        HomeConfig2.getInstance().requestConfig(); // as the app's start fetches it: this device trades in place
        final SuperLv2Activity activity = servers.open(SuperLv2Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                SuperLv2Activity.class).putExtra("stock", new Stock("SZ000001", "平安银行")));
        activity.findViewById(R.id.deal_buy).performClick();
        assertTrue(waitFor(() -> panel(activity) instanceof TradeThunderSellBuyFragment && panel(activity).getView() != null));
        final RecyclerView queue = (RecyclerView) activity.findViewById(R.id.rv_level2);
        // The queue fills from the level-2 server, so the price row is awaited before it is
        // searched.
        assertTrue(waitFor(() -> StockDetailTestSupport.shows(queue, "9.24")));
        android.view.View row = null;
        // The loop keeps the last child that shows the price, so with several matches the lowest
        // one in child order is tapped.
        for (int i = 0; i < queue.getChildCount(); i++) {
            if (TradeTestSupport.texts(queue.getChildAt(i)).contains("9.24")) {
                row = queue.getChildAt(i);
            }
        }
        long now = SystemClock.uptimeMillis();
        // Row bounds are relative to the queue, the same frame the queue's own touch events use: 5
        // px in from the left and halfway down.
        float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
        // A down and an up at the same point, 50 ms apart, make up one tap for the queue's touch
        // handling.
        queue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        queue.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(waitFor(() -> "9.24".equals(((android.widget.TextView) panel(activity).getView().findViewById(R.id.buy_sell_price)).getText().toString())));
    }

    private static android.view.View dialogView(StockActivity activity) {
        // The tag lookup is null until the dialog has been added, and so is the view until it is
        // created.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DockDealDialog");
        return dialog == null ? null : dialog.getView();
    }

    private static Fragment panel(FragmentActivity activity) {
        // Every trade panel in these tests is placed in this bottom container, so one lookup
        // serves them all.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_bottom_thunder_sell_buy);
    }
}
