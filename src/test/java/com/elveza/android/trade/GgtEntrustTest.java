/*
 * Checks the HK connect entrust query page that a trade link opens. Orders are placed straight on
 * the server, then the page's tabs are read row by row, and a waiting entrust is cancelled from
 * its row. It extends CreditStubTest and uses its open, texts and waitForDialog helpers; before
 * each test it registers the H5 and trade modules with the router. waitForRows finds the visible
 * child tab's list and waits for an exact row count, row joins one row's texts, and tab clicks a
 * child of the tab strip.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.fragment.ggt.GGTQueryFragment;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.service.trade.req.ggt.GgtTradeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The HK connect entrust queries, opened by the HK connect home's "委托成交" link: the day's
 * entrusts that the trade stand-in keeps, a waiting one cancelled from its row; the day's deals
 * and the past deals list only what dealt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GgtEntrustTest extends CreditStubTest {

    @Before
    public void registerModules() {
        // JUnit runs CreditStubTest's @Before methods first, so the router is set up after that
        // base setup and before the link is opened.
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.register(new TradeModule());
    }

    private static void order(String price) throws Exception {
        // Each call adds one 100-share buy of 00700 at the given price to the day's entrusts,
        // which the query page reads later.
        TradeTestSupport.send(new GgtTradeRequest(GgtTradeRequest.ENTRUST, "HG", "00700", price, "100", "B", "0").build());
    }

    /** The entrust queries as the link opens them. */
    private static GGTQueryFragment openQueries() {
        // The tradeflag of the link selects the entrust query page, which is then taken from the
        // trade container of the activity that opens.
        TradeFrameActivity activity = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=ggtTradeQuery");
        return (GGTQueryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.trade_container);
    }

    /** The list of the tab shown, once it shows this many rows. */
    private static ListView waitForRows(final GGTQueryFragment page, final int rows) throws Exception {
        final ListView[] list = new ListView[1];
        assertTrue("rows: " + rows, TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loop keeps the last visible child with a view, so after a tab switch the
                // list of the newly shown tab is used.
                for (Fragment f : page.getChildFragmentManager().getFragments()) {
                    if (f != null && f.isVisible() && f.getView() != null) {
                        list[0] = (ListView) f.getView().findViewById(R.id.trade_list);
                    }
                }
                // Polls until the adapter holds exactly the expected count; if the count is never
                // reached, the assertion fails with the expected number in its message.
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
            }
        }));
        return list[0];
    }

    private static String row(ListView list, int i) {
        // Builds the row's view straight from the adapter, so any row can be read without
        // scrolling.
        return TradeTestSupport.texts(list.getAdapter().getView(i, null, list));
    }

    @Test
    public void theDaysEntrustsAreListedAndAWaitingOneIsCancelled() throws Exception {
        order("289.600"); // at the last price: dealt at once
        order("280.000"); // below it: waits
        GGTQueryFragment page = openQueries();
        // The expected order is the waiting 280.000 entrust first and the dealt one second, as the
        // assertions below read them.
        ListView list = waitForRows(page, 2);
        assertTrue(row(list, 0), row(list, 0).contains("[沪]腾讯控股") && row(list, 0).contains("已报"));
        assertTrue(row(list, 1), row(list, 1).contains("已成"));
        assertFalse("a dealt entrust can't be cancelled",
                list.getAdapter().getView(1, null, list).findViewById(R.id.btn_revoke).isEnabled());

        // Cancelling the first row, the waiting entrust, opens a confirm dialog that shows its
        // price.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_revoke).performClick();
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm), texts(confirm).contains("委托价格：280.000"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitForDialog returns the texts of the dialog that follows the confirm, which is the
        // server's answer.
        assertTrue(waitForDialog(confirm).contains("撤单成功"));
        final ListView shown = list;
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list still has two rows after the cancel; only the first row's status
                // changes to 已撤 once the list refreshes.
                return shown.getAdapter().getCount() == 2 && row(shown, 0).contains("已撤");
            }
        }));
    }

    @Test
    public void theDealTabsListOnlyWhatDealt() throws Exception {
        order("289.600");
        order("280.000");
        GGTQueryFragment page = openQueries();
        // Waiting for the first tab's two rows makes sure the page has loaded before the tabs are
        // switched.
        waitForRows(page, 2);
        // Tab 1 is the day's deals; only the entrust at the last price dealt, so it shows one row.
        tab(page, 1);
        assertTrue(row(waitForRows(page, 1), 0).contains("已成"));
        // the stand-in's past entrusts: a sell cancelled two days ago, a buy dealt five days ago
        tab(page, 2);
        assertTrue(row(waitForRows(page, 2), 0).contains("汇丰控股"));
        // Tab 3 is the past deals; of the two past entrusts, only the dealt buy appears.
        tab(page, 3);
        String past = row(waitForRows(page, 1), 0);
        assertTrue(past, past.contains("腾讯控股") && past.contains("300.000") && past.contains("已成"));
    }

    /**
     * The tabs are the strip's children in order, so index i clicks the i-th tab.
     */
    private static void tab(GGTQueryFragment page, int index) {
        View tabs = page.getView().findViewById(R.id.frame_tabs);
        ((android.view.ViewGroup) tabs).getChildAt(index).performClick();
    }
}
