/*
 * Exercises the HK login, the quick buy, sell and revoke panels, and the deal and asset pages
 * against a stub server started per test. Every HK account is removed at the start of a test, and
 * the test account is removed at the end. open() hands a page the stock arguments and adds it into
 * a fresh FragmentActivity, keeping that activity's controller for teardown. login() signs in
 * through HkLoginPresenter with a LoginView that records the outcome. order() drives the confirm
 * dialog and returns the answer's text. HkTradeReachTest calls login() too, so the account's state
 * carries into those tests.
 */
package com.elveza.android.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elveza.android.common.activity.TradeHKEntryActivity;
import com.elveza.android.common.fragment.HkThunderBuyFragment;
import com.elveza.android.common.fragment.HkThunderRevokeFragment;
import com.elveza.android.common.fragment.HkThunderSellFragment;
import com.elveza.android.common.presenter.HkLoginPresenter;
import com.elveza.android.common.view.LoginView;
import com.elveza.android.hk.trade.activity.HkTradeLoginActivity;
import com.elveza.android.hk.trade.fragment.HkTradeHistoryDealFragment;
import com.elveza.android.hk.trade.fragment.HkTradePositionFragment;
import com.elveza.service.hk.trade.bean.HistoryDeal;
import com.elveza.service.hk.trade.bean.Position;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HK trading against the HK trade stand-in (account 880012345678 / 654321: HKD 100000 cash and a
 * margin of 50000, 500 shares of 00700 at 296.400 in lots of 100, 800 of 00005 in lots of 400).
 */
@RunWith(RobolectricTestRunner.class)
public class HkTradeTest {

    /**
     * The HK fund account the stub knows. It is used by the login screen test, by login(), and by
     * the cleanup in stopStub.
     */
    private static final String ACCOUNT = "880012345678";
    private StubServer stub;
    /**
     * Only the last page opened is torn down in stopStub. Tests that open a second page destroy
     * the first one themselves before calling open again.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startStub() throws Exception {
        stub = startStubWithoutHkAccounts();
    }

    static StubServer startStubWithoutHkAccounts() throws Exception {
        StubServer stub = TradeTestSupport.startStub();
        // Iterates a copy of the keys, so removing accounts from the manager's map does not change
        // the collection being walked.
        for (String fundId : new java.util.ArrayList<>(HkTradeAccountManager.getInstance().getUserHashMap().keySet())) {
            HkTradeAccountManager.getInstance().removeFunc(fundId); // no HK account of an earlier test
        }
        return stub;
    }

    @After
    public void stopStub() {
        if (controller != null) {
            // Follows the lifecycle order pause, stop, destroy, so the page's own teardown runs
            // before the stub stops.
            controller.pause().stop().destroy();
        }
        // Removes the account login() added, so each test starts without a signed-in HK account.
        HkTradeAccountManager.getInstance().removeFunc(ACCOUNT);
        stub.stop();
    }

    @Test
    public void theHkLoginRefusesAWrongPasswordAndSignsTheAccountIn() throws Exception {
        ActivityController<TradeHKEntryActivity> entry = Robolectric.buildActivity(TradeHKEntryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dfcft://hktradelogin?funcid=" + ACCOUNT))).setup();
        Intent login = shadowOf(entry.get()).getNextStartedActivity();
        while (login != null && login.getComponent() == null) { // the permissions asked for first
            login = shadowOf(entry.get()).getNextStartedActivity();
        }
        assertEquals(HkTradeLoginActivity.class.getName(), login.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(HkTradeLoginActivity.class, login).setup().get();
        // The funcid in the link reaches the login screen as its prefilled account.
        assertEquals(ACCOUNT, ((EditText) activity.findViewById(R.id.hk_login_account)).getText().toString());

        ((EditText) activity.findViewById(R.id.hk_login_password)).setText("111111");
        activity.findViewById(R.id.hk_login_button).performClick();
        // The wait ends as soon as any message appears, and the next line checks which message it
        // is.
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.hk_login_message).length() > 0;
            }
        }));
        assertEquals("资金账号或密码错误", text(activity, R.id.hk_login_message));

        ((EditText) activity.findViewById(R.id.hk_login_password)).setText("654321");
        activity.findViewById(R.id.hk_login_button).performClick();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(HkTradeAccountManager.getInstance().isUserAvailable());
        assertEquals("陈港", HkTradeAccountManager.getInstance().getUser().getKhmc());
        // Hands the login screen's OK result back to the entry activity, which must then finish.
        shadowOf(entry.get()).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(entry.get().isFinishing());
    }

    @Test
    public void theQuickBuyPanelShowsWhatMayBeBoughtAndTheRefusalOfTooLargeAnOrder() throws Exception {
        login();
        HkThunderBuyFragment panel = open(new HkThunderBuyFragment(), "00700", "296.400");
        // Signing in alone is not enough for the panel. It must also load the buyable amount
        // before the buttons are used.
        waitForText(panel, R.id.available_amount, "可买 500");

        panel.getView().findViewById(R.id.button_entrust_pay_1_2).performClick();
        // The expected 200 equals half of 500 (250) taken down to whole lots of 100, the lot size
        // for 00700.
        assertEquals("200", ((EditText) panel.getView().findViewById(R.id.buy_sell_amount)).getText().toString());

        ((EditText) panel.getView().findViewById(R.id.buy_sell_amount)).setText("600");
        // 600 is above the 500 shown as buyable, and the answer must refuse it for lack of funds.
        assertTrue(order(panel).contains("可用资金不足"));
    }

    @Test
    public void anOrderBelowTheLastPriceWaitsIsListedAndRevoked() throws Exception {
        login();
        // A price of 290.000, below the 296.400 quoted for 00700, leaves the order waiting, so it
        // can still be revoked.
        HkThunderBuyFragment panel = open(new HkThunderBuyFragment(), "00700", "290.000");
        waitForText(panel, R.id.available_amount, "可买 500");
        ((EditText) panel.getView().findViewById(R.id.buy_sell_amount)).setText("100");
        assertTrue(order(panel).contains("委托已提交"));
        // Destroys the buy page before open replaces controller. Otherwise this activity would
        // never be torn down.
        controller.pause().stop().destroy();

        // The revoke page gets no price, only the stock code.
        HkThunderRevokeFragment revoke = open(new HkThunderRevokeFragment(), "00700", null);
        final ListView list = (ListView) revoke.getView().findViewById(R.id.data_list);
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) > 0;
            }
        }));
        // Exactly one row is expected: the order just placed.
        assertEquals(1, rows(list));
        list.getAdapter().getView(0, null, list).findViewById(R.id.entrust_revoke).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog names the stock of the row being revoked.
        assertTrue(CreditStubTest.texts(confirm).contains("证券代码: 00700"));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String answer = CreditStubTest.waitForDialog(confirm);
        assertTrue(answer, answer.contains("撤单已提交"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once the only waiting order is revoked, the page shows its empty-list view
                // instead of rows.
                return revoke.getView().findViewById(R.id.no_revocable_entrust).isShown();
            }
        }));
    }

    @Test
    public void theQuickSellPanelSellsOnlyWhatIsHeld() throws Exception {
        login();
        HkThunderSellFragment panel = open(new HkThunderSellFragment(), "00005", "62.700");
        waitForText(panel, R.id.available_amount, "可卖 800");
        ((EditText) panel.getView().findViewById(R.id.buy_sell_amount)).setText("1200");
        // 1200 is above the 800 shares held, so the sell is refused. The next order of 400 is
        // accepted.
        assertTrue(order(panel).contains("可卖数量不足"));
        ((EditText) panel.getView().findViewById(R.id.buy_sell_amount)).setText("400");
        assertTrue(order(panel).contains("委托已提交"));
        // 800 held minus the 400 just sold leaves 400 to sell.
        waitForText(panel, R.id.available_amount, "可卖 400");
    }

    @Test
    public void theDealsTheAssetsAndTheHoldingsOfTheAccountAreShown() throws Exception {
        login();
        HkTradeHistoryDealFragment deals = open(new HkTradeHistoryDealFragment(), null, null);
        final ListView list = (ListView) deals.getView().findViewById(R.id.data_list);
        // The deal list is loaded only when refresh2 is called. Opening the page does not load it.
        deals.refresh2();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) > 0;
            }
        }));
        // the two HK deals of the last days, the newest first
        assertEquals(2, rows(list));
        // The first row is 00005, as the newest deal.
        assertTrue(((HistoryDeal) list.getAdapter().getItem(0)).getmZqdm().equals("00005"));
        controller.pause().stop().destroy();

        HkTradePositionFragment assets = open(new HkTradePositionFragment(), null, null);
        // cash 100000.00 + 500 x 296.400 + 800 x 62.700
        waitForText(assets, R.id.hk_account_zzc, "298,360.00");
        // The holdings list is looked up inside bottom_layout, since data_list is searched only
        // within that layout.
        final ListView holdings = (ListView) assets.getView().findViewById(R.id.bottom_layout).findViewById(R.id.data_list);
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(holdings) > 0;
            }
        }));
        assertEquals(2, rows(holdings)); // the HK holdings, not the US one
        // Rows come in the order the stub lists them, with 00700 first.
        assertEquals("00700", ((Position) holdings.getAdapter().getItem(0)).getmZqdm());
    }

    @Test
    public void aTimedOutSessionLogsTheAccountOutAndAsksForTheLoginAgain() throws Exception {
        login();
        // Sets a token the session no longer accepts, so the panel's first request meets a
        // timed-out session.
        HkTradeAccountManager.getInstance().getUser().setmToken("expired");
        // The dialog showing before the panel opens is kept, so the wait below looks only at a
        // later dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        open(new HkThunderBuyFragment(), "00700", "296.400");
        String dialog = CreditStubTest.waitForDialog(before);
        assertTrue(dialog, dialog.contains("会话已超时，请重新登录"));
        // After the timeout the manager no longer reports a usable user.
        assertTrue(!HkTradeAccountManager.getInstance().isUserAvailable());
    }

    @Test
    public void aTimedOutAccountSignsInAgainSilentlyWithTheSessionTimeoutItHad() throws Exception {
        login();
        // A second, signed-in account is made current. The test account is marked as logged out
        // and timed out, so refresh has both cases to handle.
        HkUser other = new HkUser();
        other.setKey("880099999999");
        other.setLoginStatus(true);
        HkTradeAccountManager.getInstance().addUser(other);
        HkTradeAccountManager.getInstance().setCurrentFundId(other.getKey());
        HkTradeAccountManager.getInstance().getCurrentUser(ACCOUNT).setLoginStatus(false);
        HkTradeAccountManager.getInstance().getCurrentUser(ACCOUNT).setLoginTimeoutStatus(true);
        final String[] done = new String[1];
        HkLoginPresenter presenter = new HkLoginPresenter(loginView(done));
        // The finally block unregisters the presenter and removes the extra account even when an
        // assertion fails, so neither leaks into later tests.
        try {
            presenter.refresh(); // the current account goes, the timed-out one signs in again
            assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return HkTradeAccountManager.getInstance().isUserAvailable();
                }
            }));
            assertEquals(ACCOUNT, HkTradeAccountManager.getInstance().getCurrentFundId());
            // The account signs in again with the timeout value its earlier login had.
            assertEquals(900, HkTradeAccountManager.getInstance().getUser().getmTimeout());
        } finally {
            presenter.unregisterEvents();
            HkTradeAccountManager.getInstance().removeFunc(other.getKey());
        }
    }

    @Test
    public void withoutAnAccountTheQuickPanelOffersTheHkLogin() throws Exception {
        // No login() here: startStub has removed every HK account, so the panel has no account to
        // trade on.
        HkThunderBuyFragment panel = open(new HkThunderBuyFragment(), "00700", "296.400");
        assertTrue(panel.getView().findViewById(R.id.title_no_account).isShown());
        panel.getView().findViewById(R.id.button_entrust_buy).performClick();
        // Runs the tasks posted to the main looper, so the activity start the click posts has
        // happened before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips started intents that name no component, to reach the first one that names an
        // activity.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(TradeHKEntryActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The rows of a list (without its header and footer). */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView with headers or footers wraps its adapter. Counting the wrapped adapter
        // leaves those views out, and a missing adapter counts as 0.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the order button and confirms; returns the texts of the dialog that answers. */
    private static String order(Fragment panel) throws Exception {
        // The latest dialog is taken before the tap, so waitForDialog returns the confirm dialog
        // that the tap shows and not an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        panel.getView().findViewById(R.id.button_entrust_buy).performClick();
        String confirm = CreditStubTest.waitForDialog(before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A confirm that names the trading account shows the order reached the confirm step. The
        // failure message carries the dialog's text.
        assertTrue(confirm, confirm.contains("交易账户"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog after the confirm, which carries the answer. Unlike
        // HkTradeReachTest's order, it leaves that dialog open.
        String answer = CreditStubTest.waitForDialog(dialog);
        return answer.trim();
    }

    static void waitForText(final Fragment page, final int id, final String text) throws Exception {
        // The wait's result is ignored. The assertion below makes the check, so a failure reports
        // the text actually shown.
        TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CreditStubTest.text(page, id).contains(text);
            }
        });
        assertTrue(CreditStubTest.text(page, id), CreditStubTest.text(page, id).contains(text));
    }

    /** Opens a page of a stock in an activity, as the stock page hands it its stock. */
    private <T extends Fragment> T open(T page, String code, String price) {
        Bundle args = new Bundle();
        args.putString("stock_code", code);
        args.putString("stock_name", code);
        args.putString("stock_market", "HK");
        args.putString("KEY_STOCK_LATEST_PRICE", price);
        page.setArguments(args);
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller = activity;
        // commitNow adds the page synchronously, so its view exists when open returns.
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** Signs the HK account in as the HK login screen does. */
    static void login() throws Exception {
        final String[] done = new String[1];
        HkLoginPresenter presenter = new HkLoginPresenter(loginView(done));
        // On success the recording view sets done[0] to "".
        presenter.login(ACCOUNT, "654321", 0);
        TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0] != null;
            }
        });
        presenter.unregisterEvents();
        // If the wait timed out, done[0] is still null. Either that or a failure tip then appears
        // in the assertion message.
        assertEquals("", done[0]);
    }

    /** A login screen that keeps how the login ended: "" when it succeeded, else the tip. */
    private static LoginView loginView(final String[] done) {
        return new LoginView() {
            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void onLoginComplete() {
                done[0] = "";
            }

            @Override
            public void onLoginFailed(String tip) {
                done[0] = tip;
            }

            @Override
            public void onNetworkError() {
                done[0] = "network";
            }

            @Override
            public void goToLogin() {
            }

            @Override
            public void goToPasswordLogin(String funcId) {
            }

            @Override
            public void resetVerCode() {
            }

            @Override
            public String getVerCodeText() {
                return "";
            }
        };
    }
}
