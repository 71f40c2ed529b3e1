/*
 * Drives the trade frame through its quicktrade tab links after a login, and checks the cancel,
 * holdings and day's entrusts pages by polling each page's list until a row appears. Each test
 * logs in and places orders with TradeTestSupport.send before opening a frame, so the server has
 * something for the pages to list. registerModules runs before each test, so the router is set up
 * before any link is opened. The list helper reads the list from whichever page the frame
 * currently shows, and returns null until that page has a view; the polls treat that null as not
 * ready yet.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.fragment.CancelOrderFragment;
import com.elveza.android.trade.fragment.TradeFrameFragment;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.service.trade.req.stock.EntrustSubmitRequest;
import com.elveza.service.trade.req.stock.OrderListRequest;
import com.elveza.service.trade.response.TradeResponseFactory;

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
/**
 * The trade frame's lists of the logged in account: the cancel link opens the cancel page, where
 * an order that waits is listed, and cancelling it at the stand-in takes it off; the holdings and
 * the day's entrusts pages list what the stand-in holds for the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeFrameCancelTest extends TradeQuoteStubTest {

    @Before
    public void registerModules() {
        // The router is initialised on the test application first, then both modules are
        // registered, before any test opens a dfcft link.
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.register(new TradeModule());
    }

    @Test
    public void theCancelLinkListsAWaitingOrderAndCancelsIt() throws Exception {
        // login returns null when it succeeds, so a non-null value here is the failure it
        // reported.
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        // The order goes straight to the server, bypassing the UI, so the cancel page has exactly
        // one order to list when it opens.
        TradeTestSupport.send(new EntrustSubmitRequest("B", "HA", "A123456789", "600000", "6.00", "300", 0).build());
        // Baseline of exactly one open order, so the later count of 0 can only come from the
        // cancel.
        assertEquals(1, TradeResponseFactory.create(TradeTestSupport.send(new OrderListRequest("", "").build())).getList().size());

        // tab_position=2 opens the frame on its cancel page, and the frame fragment is looked up
        // in trade_container.
        TradeFrameActivity frameActivity = TradeTestSupport.openTradeLink("dfcft://quicktrade?tab_position=2");
        final TradeFrameFragment frame = (TradeFrameFragment) frameActivity.getSupportFragmentManager()
                .findFragmentById(R.id.trade_container);
        // The page and its rows load asynchronously, so the check is polled: the current page must
        // be a CancelOrderFragment and its adapter must hold at least one row.
        assertTrue("the waiting order is listed", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frame.getCurrentPage() instanceof CancelOrderFragment && list(frame) != null
                        && list(frame).getAdapter() != null && list(frame).getAdapter().getCount() > 0;
            }
        }));

        ListView list = list(frame);
        // Row 0 is built through the adapter with no view to reuse, and clicking it is expected to
        // raise the confirm dialog.
        list.getAdapter().getView(0, null, list).performClick();
        // The cast throws if the latest dialog is not an AlertDialog, which also fails the test.
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's answer shows in a new dialog, so the wait needs a showing AlertDialog other
        // than confirm; checking isShowing on confirm alone could not tell the answer apart from
        // the confirm.
        assertTrue("the cancel's answer", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        }));

        // The server's own list must now be empty, which shows the cancel reached the server and
        // did not only change the screen.
        assertEquals(0, TradeResponseFactory.create(TradeTestSupport.send(new OrderListRequest("", "").build())).getList().size());
    }

    @Test
    public void theHoldingsAndTheDaysEntrustsPagesListTheAccountsStocksAndOrders() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        // An order for 000001 is placed so the day's entrusts page has a row for it; the holdings
        // page is checked for 600000 without placing anything for it here.
        TradeTestSupport.send(new EntrustSubmitRequest("B", "SA", "0123456789", "000001", "9.00", "200", 0).build());

        assertTrue("the holdings page lists 600000", listShows(TradeFrameFragment.TAB_HOLDINGS, "浦发银行"));
        assertTrue("the day's entrusts list the order", listShows(TradeFrameFragment.TAB_QUERY, "平安银行"));
    }

    /** Whether the frame opened on a tab comes to list a row that shows the text. */
    private static boolean listShows(int tab, final String text) throws Exception {
        // Each call opens a fresh frame activity on the given tab.
        TradeFrameActivity frameActivity = TradeTestSupport.openTradeLink("dfcft://quicktrade?tab_position=" + tab);
        final TradeFrameFragment frame = (TradeFrameFragment) frameActivity.getSupportFragmentManager()
                .findFragmentById(R.id.trade_container);
        return TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = list(frame);
                // The loop condition stops at once while the list or its adapter is missing, so an
                // unready page answers false and the poll tries again.
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    // Each row is built with no view to reuse and its texts gathered; the first
                    // row containing the text answers true.
                    if (TradeTestSupport.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static ListView list(TradeFrameFragment frame) {
        // Only a current page whose view has not been created yet gives null; getCurrentPage
        // itself is used without a null check.
        return frame.getCurrentPage().getView() == null ? null
                : (ListView) frame.getCurrentPage().getView().findViewById(R.id.trade_list);
    }
}
