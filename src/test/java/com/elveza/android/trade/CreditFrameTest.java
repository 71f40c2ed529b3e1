/*
 * Checks the credit trade links end to end under Robolectric. Each test logs in an account, may
 * place orders straight through the trade connection, follows a dfcft credittrade link with
 * CustomURL and drives the activities it starts. openCreditFrame is the shared path: the link must
 * start TradeCreditEntryActivity, which must in turn start TradeFrameActivity, and that frame is
 * built and returned. The page tests find their page by tab tag through the frame's child fragment
 * manager and read the list's data rows through rows(). They click rows and dialog buttons, then
 * confirm the result on the server with revocable().
 */
package com.elveza.android.trade;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elveza.android.common.activity.TradeCreditEntryActivity;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.fragment.TradeTabFrameFragment;
import com.elveza.android.trade.fragment.credit.CreditCancelOrderFragment;
import com.elveza.android.trade.fragment.credit.CreditTabDailyEntrustFragment;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.android.trade.widget.TradeListViewV3;
import com.elveza.android.util.CustomURL;
import com.elveza.service.trade.bean.MGDailyEntrust;
import com.elveza.service.trade.req.credit.CreditRepayRequest;
import com.elveza.service.trade.req.credit.QueryRevocableRequest;
import com.elveza.service.trade.response.credit.EntrustResponse;
import com.elveza.service.trade.response.TradeResponseFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The credit trade link opens the credit account's trade frame on the tab it names: on the cancel
 * tab a credit order that waits is listed, and cancelling it at the stand-in takes it off; the
 * day's entrusts list every credit order, and only a waiting one offers to be cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditFrameTest extends TradeQuoteStubTest {

    @Before
    public void registerModules() {
        // Robolectric gives each test a fresh application, so the router is initialised with it
        // and the H5 and trade modules are registered again before every test.
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.register(new TradeModule());
    }

    @Test
    public void theCreditLinkListsAWaitingCreditOrderAndCancelsIt() throws Exception {
        // The login must return null before any order or link is used, so that every later request
        // runs as this credit account.
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        // a guaranteed buy under the last price (6.66) waits
        place("600000", "6.50", "1000", "B");
        // revocable() asks the server directly, so this proves the order waits before any page is
        // involved.
        assertEquals(1, revocable());

        // tab_position=2 must land on the cancel tab, which cancelPage finds by the tag
        // switch_tab_2.
        final TradeFrameActivity frameActivity = openCreditFrame("dfcft://credittrade?tradeflag=credit&tab_position=2");

        // A one-element array lets the anonymous Callable hand the found list back to the test,
        // because captured locals must be effectively final.
        final ListView[] list = new ListView[1];
        assertTrue("the waiting credit order is listed", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page is looked up again on every poll because the frame, its tab and the
                // tab's view are created asynchronously. The page stays null until it exists, has
                // a view and is visible.
                Fragment page = cancelPage(frameActivity);
                list[0] = page == null || page.getView() == null || !page.isVisible() ? null
                        : (ListView) page.getView().findViewById(R.id.trade_list);
                // rows() unwraps the header and footer wrapper, so a count of exactly 1 means one
                // data row whatever footers the list carries.
                return list[0] != null && rows(list[0]) != null && rows(list[0]).getCount() == 1;
            }
        }));

        // a pull-to-refresh lists it again under the one revoke-all footer
        int footers = list[0].getFooterViewsCount();
        // The flag is set by any onChanged of the data adapter, and it stands for the reload that
        // the refresh causes.
        final boolean[] reloaded = new boolean[1];
        rows(list[0]).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        ((TradeListViewV3) list[0]).refresh();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reloaded[0];
            }
        }));
        // The footer count taken before the refresh must be unchanged after the reload, so
        // reloading must not add a second revoke-all footer.
        assertEquals(footers, list[0].getFooterViewsCount());

        // getView builds a fresh, unattached row and clicks it, so the cancel depends on the row
        // view's own click listener and not on the ListView's item click.
        rows(list[0]).getView(0, null, list[0]).performClick();
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        // The positive button of the confirm dialog sends the cancel.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the cancel's answer", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The answer must be a different AlertDialog that is showing, not the confirm that
                // was just used.
                return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        // The server must hold no revocable order once the answer has shown.
        assertEquals(0, revocable());
    }

    @Test
    public void aFundAccountWithoutCreditGetsTheNotOpenedDialog() throws Exception {
        // This account is expected to have no credit business; only the login result is checked
        // here.
        assertEquals(null, TradeTestSupport.login("540023456789", "123456"));
        assertTrue(CustomURL.handle("dfcft://credittrade?tradeflag=credit&tab_position=0"));
        // The link must be handled and must start an intent, which is the credit entry's intent.
        // The same intent is used twice below.
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(TradeCreditEntryActivity.class, entry).setup();
        // waitForDialog(null) accepts the first showing AlertDialog with any text, which must
        // carry the not-opened message.
        assertTrue(CreditStubTest.waitForDialog(null).contains("未开通融资融券"));
        // the credit state known, the entry again shows the dialog and waits for the user's choice
        Dialog first = ShadowDialog.getLatestDialog();
        TradeCreditEntryActivity again = Robolectric.buildActivity(TradeCreditEntryActivity.class, entry).setup().get();
        assertTrue(CreditStubTest.waitForDialog(first).contains("未开通融资融券"));
        // With the credit state already known, the second entry must stay open behind its dialog
        // and must not finish.
        assertFalse(again.isFinishing());
    }

    @Test
    public void theCreditBankBalancesTellAFailedQuery() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        // The credityzzz flag on tab 2 opens the frame like any credit link. The check of the
        // failed query is done over the whole decor view, given the stub server.
        TradeFrameActivity frame = openCreditFrame("dfcft://credittrade?tradeflag=credityzzz&tab_position=2");
        assertTrue(TradeLinkPagesTest.aFailedQueryIsTold(frame.getWindow().getDecorView(), stub));
    }

    /** Follows a credit trade link as the app does: the credit entry asks the credit state, then opens the frame. */
    static TradeFrameActivity openCreditFrame(String link) throws Exception {
        // The link must be accepted, and the started intent must name the credit entry, or the
        // routing is wrong.
        assertTrue(CustomURL.handle(link));
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TradeCreditEntryActivity.class.getName(), entry.getComponent().getClassName());
        // setup() drives the entry through create, start and resume, and that is when it starts
        // its asynchronous credit check.
        final TradeCreditEntryActivity entryActivity = Robolectric.buildActivity(TradeCreditEntryActivity.class, entry).setup().get();
        final Intent[] frame = new Intent[1];
        assertTrue("the credit state is asked, then the frame opens", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once an intent is found it is kept, so TradeTestSupport.next is not called again
                // on later polls.
                frame[0] = frame[0] != null ? frame[0] : TradeTestSupport.next(entryActivity);
                return frame[0] != null;
            }
        }));
        assertEquals(TradeFrameActivity.class.getName(), frame[0].getComponent().getClassName());
        // The frame is built from the intent the entry started, so it receives the same extras the
        // entry passed on.
        return Robolectric.buildActivity(TradeFrameActivity.class, frame[0]).setup().get();
    }

    /** Places a credit entrust as the credit pages send it (market, code, holder, price, quantity, ..., type). */
    private static void place(String code, String price, String quantity, String type) throws Exception {
        // The market "HA" and the fixed "0" are passed as they stand. The response must report
        // success, or the test stops here.
        assertTrue(new EntrustResponse(TradeTestSupport.send(
                new CreditRepayRequest("HA", code, "", price, quantity, "", "0", type, "").build())).isSuccess());
    }

    @Test
    public void theDaysEntrustsListEveryCreditOrderAndCancelOnlyAWaitingOne() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        place("600000", "7.00", "100", "B"); // at or above the last price (6.66): dealt
        place("600000", "6.50", "200", "B"); // waits
        // tab_position=3 opens the day's entrusts, and the page lookup below finds it under the
        // tag switch_tab_3.
        final TradeFrameActivity frameActivity = openCreditFrame("dfcft://credittrade?tradeflag=credit&tab_position=3");
        final ListView[] list = new ListView[1];
        assertTrue("both credit orders are listed", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment frame = frameActivity.getSupportFragmentManager().findFragmentById(R.id.trade_container);
                Fragment tab = frame == null ? null : frame.getChildFragmentManager().findFragmentByTag("switch_tab_3");
                // Unlike the cancel tab, this tab is a TradeTabFrameFragment that holds pages of
                // its own, so the list is on its current page.
                Fragment page = tab instanceof TradeTabFrameFragment ? ((TradeTabFrameFragment) tab).getCurrentPage() : null;
                list[0] = page instanceof CreditTabDailyEntrustFragment && page.getView() != null
                        ? (ListView) page.getView().findViewById(R.id.trade_list) : null;
                // Exactly two data rows must be listed: the dealt order and the waiting one.
                return list[0] != null && rows(list[0]) != null && rows(list[0]).getCount() == 2;
            }
        }));
        // the newest first: the waiting one, then the dealt one
        assertEquals("已报", ((MGDailyEntrust) rows(list[0]).getItem(0)).mWtzt);
        assertEquals("已成", ((MGDailyEntrust) rows(list[0]).getItem(1)).mWtzt);

        // The latest dialog is recorded so that a click which opens nothing can be told apart from
        // one that opens a dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        rows(list[0]).getView(1, null, list[0]).performClick();
        // The latest dialog must be unchanged after the dealt row is clicked, which proves that no
        // confirm appeared.
        assertTrue("a dealt order offers no cancel", ShadowDialog.getLatestDialog() == before);
        rows(list[0]).getView(0, null, list[0]).performClick();
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the waiting row must raise a new confirm that is showing.
        assertTrue(confirm != before && confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the waiting order is cancelled", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server is polled until it holds no revocable order, since the cancel is
                // answered asynchronously.
                return revocable() == 0;
            }
        }));
    }

    private static int revocable() throws Exception {
        // Builds and sends the revocable query with the arguments (0, "", ""). The factory parses
        // the reply, and the result is the size of its list.
        return TradeResponseFactory.create(TradeTestSupport.send(new QueryRevocableRequest(0, "", "").build())).getList().size();
    }

    private static Fragment cancelPage(TradeFrameActivity frameActivity) {
        Fragment frame = frameActivity.getSupportFragmentManager().findFragmentById(R.id.trade_container);
        // The cancel tab is a direct child of the frame under the tag switch_tab_2. Anything else,
        // or nothing, gives null, so callers keep polling.
        Fragment page = frame == null ? null : frame.getChildFragmentManager().findFragmentByTag("switch_tab_2");
        return page instanceof CreditCancelOrderFragment ? page : null;
    }

    private static ListAdapter rows(ListView list) {
        // Once headers or footers are added, the ListView wraps its adapter. Unwrapping it keeps
        // counts and positions to data rows only, and a plain adapter is returned as it is.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }
}
