/*
 * Drives the HK connect, HK trade and HK/US panels through the app's own screens, with servers
 * started before each test. Most tests open a stock screen and tap an item of its dock deal
 * dialog. The others open a trade link into a TradeFrameActivity. They wait on the UI and assert
 * on the texts shown. Robolectric does not launch started activities, so each hop builds the next
 * activity from the intent the previous one started. The helpers find fragments by container id or
 * by tag and return null until a view exists, which lets them run inside waitFor.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.fragment.HkThunderBuyFragment;
import com.elveza.android.common.fragment.HkThunderRevokeFragment;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.fragment.TradeTabFrameFragment;
import com.elveza.android.trade.fragment.ggt.GGTTradeThunderBuyFragment;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The HK connect and HK trade panels as a user reaches them: from the stock screen's deal dialog
 * (the HK connect buy panel and trade page; the HK cancel panel, whose revoke gives the cash back;
 * a US stock's buy panel and trade page on the HK/US account) and from the
 * HK connect frame's link (its buy tab places an order, every holding shows and a row opens its
 * detail, light under its dark texts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HkTradeReachTest {

    /**
     * Holds the servers started in startServers and stopped in stopServers.
     */
    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        servers = StockDetailTestSupport.start();
        // The network manager and user info are process-wide singletons, so they are reset before
        // each test. Then the A-share account logs in, and its login must return null.
        NetworkManager.getInstance().clear();
        UserInfo.getInstance().loginOutAllFunc();
        assertNull(TradeTestSupport.login("540012345678", "123456"));
    }

    @After
    public void stopServers() throws Exception {
        // Logs out before the servers stop, so the next test starts with no signed-in account.
        UserInfo.getInstance().loginOutAllFunc();
        servers.stop();
    }

    @Test
    public void theStockScreensHkConnectBuyOpensTheHkConnectPanel() throws Exception {
        // The third argument is a text the stock screen must show before any tap. It marks the
        // screen as loaded for that market.
        StockActivity activity = stockScreen("HK|00700", "腾讯控股", "港股通");
        dealItem(activity, R.id.deal_thunder_buy_htg).performClick();
        // Both conditions are needed: the panel fragment can be in place before its buyable amount
        // has loaded.
        assertTrue(waitFor(() -> panel(activity) instanceof GGTTradeThunderBuyFragment
                && CreditStubTest.text(panel(activity), R.id.available_amount).equals("可买 300")));
    }

    @Test
    public void theDealDialogsTradePageOpensTheHkConnectBuyPageOnTheStock() throws Exception {
        StockActivity activity = stockScreen("HK|00700", "腾讯控股", "港股通");
        dealItem(activity, R.id.dock_dialog_goto_deal_page).performClick();
        // Tapping the trade-page item starts TradeAEntryActivity, which then starts
        // TradeFrameActivity. Each is built here from the intent its predecessor started.
        TradeAEntryActivity entry = Robolectric.buildActivity(TradeAEntryActivity.class, TradeTestSupport.next(activity)).setup().get();
        TradeFrameActivity frame = Robolectric.buildActivity(TradeFrameActivity.class, TradeTestSupport.next(entry)).setup().get();
        // The shown page is the current page of the tab frame fragment in trade_container.
        Fragment page = ((TradeTabFrameFragment) frame.getSupportFragmentManager().findFragmentById(R.id.trade_container)).getCurrentPage();
        assertTrue(page instanceof GGTTradeThunderBuyFragment);
        assertTrue(waitFor(() -> TradeTestSupport.texts(page.getView()).contains("腾讯控股00700")
                && CreditStubTest.text(page, R.id.available_amount).contains("可买")));
    }

    @Test
    public void aUsStocksDealDialogTradesOnTheHkUsAccount() throws Exception {
        // Signs the HK account in through HkLoginPresenter, in addition to the A-share login from
        // startServers.
        HkTradeTest.login();
        StockActivity activity = stockScreen("US|AAPL", "苹果", "苹果");
        openBuyPanel(activity);
        closePanel(activity);
        dealItem(activity, R.id.dock_dialog_goto_deal_page).performClick();
        // The trade-page item does not open a frame here. It starts an intent whose uri extra
        // carries the US stock code and name, islogin=1 and the first tab and sub-tab.
        assertEquals("dfcft://usatrade?tab_position=0&sub_tab_position=0&islogin=1&stock_code=US|AAPL&stock_name=苹果",
                TradeTestSupport.next(activity).getStringExtra("uri"));
    }

    @Test
    public void theHkConnectFramesBuyTabPlacesAnOrder() throws Exception {
        Fragment page = framePage("dfcft://quicktrade?tradeflag=ggt&stock_code=00700");
        // The order is only tapped once the price field is filled as well, because an order
        // without a price is rejected by the presenter's checks.
        assertTrue(waitFor(() -> CreditStubTest.text(page, R.id.available_amount).contains("可买")
                && ((EditTextWithDel) page.getView().findViewById(R.id.buy_sell_price)).getRealText().length() > 0));
        ((EditText) page.getView().findViewById(R.id.buy_sell_amount)).setText("200");
        assertTrue(order(page).contains("委托已提交"));
    }

    @Test
    public void theHkConnectFramesHoldingsShowEveryRowAndARowOpensItsDetail() throws Exception {
        // tab_position=2 in the link makes the frame open on its holdings tab.
        TradeFrameActivity frame = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=ggt&tab_position=2");
        Fragment page = ((TradeTabFrameFragment) frame.getSupportFragmentManager().findFragmentById(R.id.trade_container)).getCurrentPage();
        // A count above 1 is awaited before the list is used, because holdings returns null until
        // the child fragment has a view.
        assertTrue(waitFor(() -> holdings(page) != null && holdings(page).getCount() > 1));
        ListView list = holdings(page);
        // the list under the summary is as high as the page, not one row: both holdings and the footer show
        assertTrue(waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1 && list.getScrollY() == 0 && page.getView().getScrollY() == 0));
        // Position getHeaderViewsCount() + 1 is the second data row. The detail opened from it is
        // expected to show stock 00005.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.holding_row).performClick();
        // As with the deal page, a tapped row starts TradeAEntryActivity, and that starts the
        // TradeFrameActivity showing the detail.
        TradeAEntryActivity entry = Robolectric.buildActivity(TradeAEntryActivity.class, TradeTestSupport.next(frame)).setup().get();
        TradeFrameActivity detail = Robolectric.buildActivity(TradeFrameActivity.class, TradeTestSupport.next(entry)).setup().get();
        String texts = TradeTestSupport.texts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("汇丰控股00005") && texts.contains("参考盈亏比例1.85%") && texts.contains("持仓数量800"));
        // the detail's rows (em_skin_color_5) are light under their dark texts
        ArrayList<View> found = new ArrayList<>();
        detail.getWindow().getDecorView().findViewsWithText(found, "持仓数量", View.FIND_VIEWS_WITH_TEXT);
        TextView label = (TextView) found.get(0);
        // The row's background is the label's grandparent, and the test expects it to be a plain
        // ColorDrawable.
        int row = ((ColorDrawable) ((View) label.getParent().getParent()).getBackground()).getColor();
        // Color.luminance runs from 0 to 1. A white row (1.0) under black text (0.0) differs by
        // 1.0, well over the 0.5 required.
        assertTrue(Color.luminance(row) - Color.luminance(label.getCurrentTextColor()) > 0.5f);
    }

    @Test
    public void theStockScreensHkCancelPanelRevokesAndGivesTheCashBack() throws Exception {
        HkTradeTest.login();
        StockActivity activity = stockScreen("HK|00005", "汇丰控股", "沪港通");
        // The buyable text before the order is kept. After the revoke it must read the same again,
        // showing the cash came back.
        String before = openBuyPanel(activity);
        // under the last price (62.700) the buy waits, its cash taken
        ((EditText) panel(activity).getView().findViewById(R.id.buy_sell_price)).setText("62.000");
        ((EditText) panel(activity).getView().findViewById(R.id.buy_sell_amount)).setText("400");
        order(panel(activity));
        closePanel(activity);
        // While the 400-share order waits, the panel is reopened, and its buyable amount must have
        // dropped to 1600.
        assertEquals("可买 1600", openBuyPanel(activity));
        closePanel(activity);

        dealItem(activity, R.id.deal_order_cancel).performClick();
        assertTrue(waitFor(() -> panel(activity) instanceof HkThunderRevokeFragment && panel(activity).getView() != null));
        ListView list = (ListView) panel(activity).getView().findViewById(R.id.data_list);
        // getAdapter() counts header and footer views too, so this waits for at least one real
        // entrust row.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        // The first entrust row sits right after the headers, so its revoke button is tapped.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.entrust_revoke).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitForDialog is given the confirm dialog and yields the texts of the answer that
        // follows it, which must report the revoke as submitted.
        assertTrue(CreditStubTest.waitForDialog(confirm).contains("撤单已提交"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        closePanel(activity);
        // Reopening the buy panel must show exactly the amount read before the order.
        assertEquals(before, openBuyPanel(activity));
    }

    private StockActivity stockScreen(String code, String name, String connectTag) throws Exception {
        // The stock is handed to the screen as a Stock extra, and the activity is opened through
        // the started servers.
        StockActivity activity = servers.open(StockActivity.class, new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock(code, name)));
        assertTrue(waitFor(() -> TradeTestSupport.texts(activity.getWindow().getDecorView()).contains(connectTag)));
        return activity;
    }

    private static Fragment framePage(String link) {
        // Opens the link in a TradeFrameActivity and returns the page its tab frame shows first.
        TradeFrameActivity frame = TradeTestSupport.openTradeLink(link);
        return ((TradeTabFrameFragment) frame.getSupportFragmentManager().findFragmentById(R.id.trade_container)).getCurrentPage();
    }

    /** Taps the order button and confirms; returns the texts of the answer, which it closes. */
    private static String order(Fragment page) throws Exception {
        // The confirm dialog is read right after the tap, so it must be shown synchronously by the
        // click.
        page.getView().findViewById(R.id.button_entrust_buy).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String answer = CreditStubTest.waitForDialog(confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return answer;
    }

    /** Opens the HK buy panel from the deal dialog; what it says may be bought. */
    private static String openBuyPanel(StockActivity activity) throws Exception {
        // The HK buy item fills the same bottom container as the other panels. The wait requires
        // both the fragment type and a loaded buyable amount.
        dealItem(activity, R.id.deal_thunder_buy).performClick();
        assertTrue(waitFor(() -> panel(activity) instanceof HkThunderBuyFragment
                && CreditStubTest.text(panel(activity), R.id.available_amount).contains("可买")));
        return CreditStubTest.text(panel(activity), R.id.available_amount);
    }

    private static void closePanel(StockActivity activity) {
        // Each panel has a close button. Closing lets the next deal-dialog item put its own panel
        // into the container.
        panel(activity).getView().findViewById(R.id.close).performClick();
    }

    private static View dealItem(StockActivity activity, int id) throws Exception {
        // The dock deal button is tapped on every call, because the dialog is reopened for each
        // item.
        activity.findViewById(R.id.dock_deal).performClick();
        assertTrue(waitFor(() -> dialogView(activity) != null && dialogView(activity).findViewById(id) != null));
        return dialogView(activity).findViewById(id);
    }

    private static ListView holdings(Fragment page) {
        Fragment child = page.getChildFragmentManager().findFragmentByTag("GGTTradeTabMyHoldingFragment");
        // Returns null while the holdings child fragment or its view is missing, so callers can
        // poll it.
        return child == null || child.getView() == null ? null : (ListView) child.getView().findViewById(R.id.trade_list);
    }

    private static View dialogView(StockActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DockDealDialog");
        // The deal dialog is found by its fragment tag. It has no view until it is shown.
        return dialog == null ? null : dialog.getView();
    }

    private static Fragment panel(StockActivity activity) {
        // The buy, HK connect buy and revoke panels all live in this one container. Callers tell
        // them apart with instanceof.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_bottom_thunder_sell_buy);
    }
}
