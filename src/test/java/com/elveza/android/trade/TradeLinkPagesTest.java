/*
 * Opens trade links after a login and checks what each page shows. Because pages fill from server
 * answers asynchronously, each check polls the window's view tree. registerModules runs before
 * each test and logs in, so every link opens with a session; some tests first send requests so the
 * page has records to list. The helpers open a link, wait for text anywhere under a view or under
 * one view found by id, and read the address a web view loaded. aFailedQueryIsTold stops the
 * server it is given and then expects the network error toast, so it has to be the last step of a
 * test.
 */
package com.elveza.android.trade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.trade.widget.TimeChooseQueryView;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.service.trade.req.bank.BankBalanceRequest;
import com.elveza.service.trade.req.credit.CreditRepayRequest;
import com.elveza.service.trade.req.ggt.GgtTradeRequest;
import com.elveza.service.trade.req.stock.EntrustSubmitRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade links as HomeActivity hands them over (the router, the A-share entry, the frame): a
 * code with its market opens the buy page on that stock, a web
 * page's path is loaded on the trade site with the session, the hand office shows the account, the bank
 * link's query tab the transfers; the frame's pages named by flag: the delivery statements (A-share,
 * HK connect, credit) of the days chosen, the HK connect exchange rates and unsettled deals, the
 * credit home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeLinkPagesTest extends TradeQuoteStubTest {

    @Before
    public void registerModules() throws Exception {
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.register(new TradeModule());
        // Every test starts logged in; login returns null when it succeeds.
        assertNull(TradeTestSupport.login("540012345678", "123456"));
    }

    @Test
    public void aCodeWithItsMarketOpensTheBuyPageOnThatStock() throws Exception {
        // The SZ prefix names the market; the page is expected to show the stock's name, and its
        // code field holds the six digits without the prefix.
        TradeFrameActivity frame = TradeTestSupport.openTradeLink("dfcft://quicktrade?tab_position=0&stock_code=SZ000001");
        assertTrue(waitForText(frame.getWindow().getDecorView(), R.id.buy_sell_name, "平安银行"));
        assertEquals("000001", ((TextView) frame.findViewById(R.id.buy_sell_code)).getText().toString());
    }

    @Test
    public void aWebPageOfTheTradeSiteLoadsWithTheSession() throws Exception {
        // The url parameter is percent-encoded, with %2F for '/', so it names the relative path
        // /Account/ModifyPassword.
        String url = loadedUrl("dfcft://quicktrade?tradeflag=webh5&is_trade_shortcut=true&url=%2FAccount%2FModifyPassword");
        // A relative path is joined to tradeBaseUrl and gets an _sd= parameter added to its query.
        assertTrue(url, url.startsWith(HomeConfig2.tradeBaseUrl + "/Account/ModifyPassword?") && url.contains("_sd="));
        // a page of another site gets no session
        url = loadedUrl("dfcft://quicktrade?tradeflag=webh5&is_trade_shortcut=true&url=https%3A%2F%2Felsewhere.example%2Fpage");
        // An absolute address is kept as given, with no _sd= parameter.
        assertTrue(url, url.startsWith("https://elsewhere.example/page") && !url.contains("_sd="));
    }

    /** The address that the web page of a trade link loads. */
    private static String loadedUrl(String link) throws Exception {
        // Each call opens its own frame and searches its decor view for the first WebView.
        final View root = TradeTestSupport.openTradeLink(link).getWindow().getDecorView();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView web = TradeQuickLoginSettingTest.find(root, WebView.class);
                // Stays null until the web view has been told to load something, so the poll waits
                // for that.
                return web != null && shadowOf(web).getLastLoadedUrl() != null;
            }
        }));
        // The WebView is looked up again because the one found inside the poll is out of scope
        // here.
        return shadowOf(TradeQuickLoginSettingTest.find(root, WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void aWebPageStaysWhenTheLoginItAskedForIsLeft() throws Exception {
        TradeFrameActivity frame = TradeTestSupport.openTradeLink(
                "dfcft://quicktrade?tradeflag=webh5&is_trade_shortcut=true&url=%2FAccount%2FModifyPassword");
        // the page asks the app's login before it goes on to another page
        LocalBroadcastUtil.sendBroadcast(frame, new Intent(TradeAction.ACTION_OPEN_TRADE_LOGIN_FRAGMENT).putExtra("tempurl", "/Account/Assets"));
        // Idling the main looper delivers the broadcast and lets the page start the login.
        shadowOf(Looper.getMainLooper()).idle();
        // Started activities are queued in order; entries with no component are skipped until the
        // explicit login intent comes up.
        ShadowActivity.IntentForResult login = shadowOf(frame).getNextStartedActivityForResult();
        while (login.intent.getComponent() == null) {
            login = shadowOf(frame).getNextStartedActivityForResult();
        }
        // The login must be started for a result with request code 102, so the cancelled result
        // below is routed back to the page that asked for it.
        assertEquals(102, login.requestCode);
        // the user goes back from the login: no result comes
        shadowOf(frame).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // A cancelled login must leave the frame and its web page open.
        assertFalse(frame.isFinishing());
    }

    @Test
    public void theHandOfficeShowsTheAccountItsBankAndTheMenus() throws Exception {
        HomeConfig2.getInstance().requestConfig(); // as the app's start fetches it
        // The config is fetched asynchronously, so this waits until the pocket business info has
        // arrived before the page is opened.
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TradeConfigManager.getInstance().fetchPocketBusinessQueryInfo() != null;
            }
        }));
        View root = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=onlineBusiness").getWindow().getDecorView();
        // The bank name fills in from a server answer, so it is waited for; once it has arrived,
        // the account and greeting fields are read directly.
        assertTrue(waitForText(root, R.id.text_trade_hand_office_bank_name, "工商银行"));
        assertEquals("540012345678", ((TextView) root.findViewById(R.id.text_trade_hand_office_account)).getText().toString());
        assertEquals("您好，张明", ((TextView) root.findViewById(R.id.text_trade_hand_office_top_tip)).getText().toString());
        // The first grid item is built through the adapter to check which query entry comes first.
        GridView queries = (GridView) root.findViewById(R.id.hand_office_top_grid_view);
        assertEquals("当日委托", ((TextView) queries.getAdapter().getView(0, null, queries)
                .findViewById(R.id.hand_office_grid_item_name)).getText().toString());
        // the menus' icon paths go on the configured prefix
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // IMAGE_HOST changes only once the config answer has been handled, so it is
                // polled.
                return HomeConfig2.IMAGE_HOST.endsWith("/tradeconfig.broker.example/icons/");
            }
        }));
    }

    @Test
    public void theTransferQueryTabOfTheBankLinkListsTheDaysTransfers() throws Exception {
        // A transfer of 1234.00 is recorded on the server first, so the query tab has a row to
        // show.
        TradeTestSupport.send(new BankBalanceRequest((short) 402, "0", "0002", "RMB", "1234.00", "", "888888").build());
        // tradeflag=yzzz with tab_position=2 opens the bank link on its query tab.
        View root = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=yzzz&tab_position=2").getWindow().getDecorView();
        assertTrue(waitForText(root, R.id.bank_balance_list, "1234.00"));
        // Kept last, because it stops the server.
        assertTrue(aFailedQueryIsTold(root, stub));
    }

    @Test
    public void theBankBalancesAnswerAfterThePageIsLeftIsDropped() throws Exception {
        TradeTestSupport.send(new BankBalanceRequest((short) 402, "0", "0002", "RMB", "1234.00", "", "888888").build());
        final TradeFrameActivity frame = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=yzzz&tab_position=2");
        View root = frame.getWindow().getDecorView();
        assertTrue(waitForText(root, R.id.bank_balance_list, "1234.00"));
        // Idling runs all pending work from the first load before the second query is sent.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> query = new ArrayList<View>();
        // The query button is found by its text inside the date chooser.
        root.findViewById(R.id.time_choose_view).findViewsWithText(query, "查询", View.FIND_VIEWS_WITH_TEXT);
        query.get(0).performClick();
        Thread.sleep(1000); // the stand-in's answer waits on the main thread; the user leaves the page before it is shown
        // Removing the frame's fragment from its container plays the user leaving;
        // commitNowAllowingStateLoss applies the removal at once even if state has been saved.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = frame.getSupportFragmentManager();
                manager.beginTransaction().remove(manager.findFragmentById(R.id.trade_container)).commitNowAllowingStateLoss();
            }
        });
        // Idling runs the removal and whatever the late answer then triggers; the test expects
        // neither step to throw or finish the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(frame.isFinishing());
    }

    /** Queries the balances again with the server down: the page tells the user the network failed. */
    static boolean aFailedQueryIsTold(View root, StubServer stub) throws Exception {
        // Stopping the server first makes the next query fail at the network level.
        stub.stop();
        ArrayList<View> query = new ArrayList<View>();
        root.findViewById(R.id.time_choose_view).findViewsWithText(query, "查询", View.FIND_VIEWS_WITH_TEXT);
        query.get(0).performClick();
        // The expected toast text is read from the app's resources, so the check follows whatever
        // that string is.
        final String failed = root.getContext().getString(R.string.network_connect_error);
        return TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Polls until a view with the id exists and some text under it contains the given text;
     * returns waitUntil's answer.
     */
    static boolean waitForText(final View root, final int id, final String text) throws Exception {
        return TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = root.findViewById(id);
                return v != null && TradeTestSupport.texts(v).contains(text);
            }
        });
    }

    @Test
    public void theStatementListsTheDealsOfTheDaysWithTheirFeesAndRefusesAStartAfterTheEnd() throws Exception {
        TradeTestSupport.send(new EntrustSubmitRequest("S", "HA", "A123456789", "600000", "6.60", "300", 0).build());
        // tradeflag=jgd opens the delivery statement for the default days.
        TradeFrameActivity frame = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=jgd");
        View root = frame.getWindow().getDecorView();
        // the day's sale of 300 at 6.66, fees 5.00 and the stamp duty 2.00; 1000 bought at 6.40 five days ago
        String texts = waitFor(root, "证券卖出");
        // 300 × 6.66 = 1998.00, less the 5.00 fee and 2.00 stamp duty, gives 1991.00 with fees
        // 7.00; 1000 × 6.40 = 6400.00 plus the 5.00 fee gives -6405.00.
        assertTrue(texts, texts.contains("1991.00费用 7.00") && texts.contains("-6405.00费用 5.00"));

        // A start date of tomorrow falls after the end date the chooser already holds, so the page
        // must refuse the query.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        TimeChooseQueryView days = (TimeChooseQueryView) root.findViewById(R.id.time_choose_view);
        days.setStartTimeFromCalendar(tomorrow);
        ArrayList<View> query = new ArrayList<View>();
        days.findViewsWithText(query, "查询", View.FIND_VIEWS_WITH_TEXT);
        query.get(0).performClick();
        // The refusal is expected as a toast with this resource text.
        final String invalid = frame.getString(R.string.trade_query_time_invalid);
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return invalid.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    @Test
    public void theHkConnectPagesShowTheRatesTheStatementAndTheUnsettledDeals() throws Exception {
        // Today's HK connect order of 100 of 00700 at 320.000 is placed before the pages are
        // opened.
        TradeTestSupport.send(new GgtTradeRequest(GgtTradeRequest.ENTRUST, "HG", "00700", "320.000", "100", "B", "0").build());
        String rates = waitFor(TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=ggtExchangeRate").getWindow().getDecorView(), "沪港通");
        // The exchange rate page must show both rate figures.
        assertTrue(rates, rates.contains("0.9200") && rates.contains("0.9000"));
        // the day's buy of 100 at 320 (HKD) and one of 200 at 300 five days ago; only the first is not settled
        String bill = waitFor(TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=ggtTradeBill").getWindow().getDecorView(), "腾讯控股");
        // 100 × 320 = 32000.00 plus 9.60 in fees gives -32009.60; 200 × 300 = 60000.00 plus 18.00
        // gives -60018.00.
        assertTrue(bill, bill.contains("-32009.60") && bill.contains("-60018.00"));
        String unsettled = waitFor(TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=ggtUnsettledDetails").getWindow().getDecorView(), "腾讯控股");
        // The unsettled page lists only today's deal, not the one from five days ago.
        assertTrue(unsettled, unsettled.contains("-32009.60") && !unsettled.contains("-60018.00"));
    }

    @Test
    public void theCreditStatementListsTheCreditDealsAndTheCreditHomeShowsTheAccount() throws Exception {
        // A credit order of 100 of 600000 at 7.00 is placed so the credit statement has a deal to
        // list.
        TradeTestSupport.send(new CreditRepayRequest("HA", "600000", "", "7.00", "100", "", "0", "B", "").build());
        String bill = waitFor(CreditFrameTest.openCreditFrame("dfcft://credittrade?tradeflag=creditBill").getWindow().getDecorView(), "浦发银行");
        assertTrue(bill, bill.contains("证券买入") && bill.contains("-671.00")); // 100 at 6.66, fee 5.00
        // The credit home must show the holder's name with the account masked: the 12 digits
        // become the first three, seven stars and the last two.
        waitFor(CreditFrameTest.openCreditFrame("dfcft://credittrade?tradeflag=credithome").getWindow().getDecorView(), "张明 540*******78");
    }

    /** Waits until the view shows the text; gives all it shows. */
    private static String waitFor(final View root, final String text) throws Exception {
        // The text doubles as the assertion message, so a timeout names what never appeared.
        assertTrue(text, TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TradeTestSupport.texts(root).contains(text);
            }
        }));
        // All texts are gathered again after the wait, so the caller can check other figures on
        // the same screen.
        return TradeTestSupport.texts(root);
    }
}
