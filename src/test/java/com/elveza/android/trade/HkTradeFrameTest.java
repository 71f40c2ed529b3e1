/*
 * Tests the HK and US trade frame activities against an HK trade stub server: links routed by
 * TradeHKEntryActivity, buy and sell tabs that check lots and holdings, and quick login turned on
 * with a password. Each test starts the stub through HkTradeTest.startStubWithoutHkAccounts and
 * logs in through HkTradeTest.login. Afterwards the activity controller is torn down, the
 * account's function is removed and the stub is stopped. The helpers pick a tab and wait for its
 * page, type a code and wait for the looked-up name, type the price and count, and place an order
 * by confirming the first dialog and returning the texts of the answer.
 */
package com.elveza.android.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.elveza.android.common.activity.TradeHKEntryActivity;
import com.elveza.android.hk.trade.activity.HkTradeFrameActivity;
import com.elveza.android.hk.trade.fragment.HkBuyFragment;
import com.elveza.android.hk.trade.fragment.HkSellFragment;
import com.elveza.android.ui.view.sliding.v2.AbSlidingTabViewV2;
import com.elveza.android.usa.trade.activity.UsaTradeFrameActivity;
import com.elveza.android.usa.trade.fragment.UsaSellFragment;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HK and US trade frames (after the HK login) and their buy and sell tabs, against the HK trade
 * stand-in (account 880012345678: 500 of 00700 in lots of 100, 800 of 00005 in lots of 400, 30 AAPL).
 */
@RunWith(RobolectricTestRunner.class)
public class HkTradeFrameTest {

    /**
     * Started in startStub and stopped in stopStub at the end of every test.
     */
    private StubServer stub;
    /**
     * Set only by tests that build an activity, so the teardown can end it; it stays null when no
     * activity is built.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startStub() throws Exception {
        stub = HkTradeTest.startStubWithoutHkAccounts();
        HkTradeTest.login();
    }

    @After
    public void stopStub() {
        if (controller != null) {
            // Pauses, stops and destroys the activity in lifecycle order before the stub stops.
            controller.pause().stop().destroy();
        }
        // Removes this account's function from the shared account manager, so it does not carry
        // into the next test.
        HkTradeAccountManager.getInstance().removeFunc("880012345678");
        stub.stop();
    }

    @Test
    public void theHkBuyTabBuysWholeLotsOnlyAndTheSellTabSellsOnlyWhatIsHeld() throws Exception {
        // the HK trade link: with the account signed in, the entry opens the HK frame
        Intent frame = frameOf("dfcft://hktrade?");
        // The entry only decides which screen to start; the frame is then built separately from
        // that intent.
        assertEquals(HkTradeFrameActivity.class.getName(), frame.getComponent().getClassName());
        controller = Robolectric.buildActivity(HkTradeFrameActivity.class, frame).setup();
        HkBuyFragment buy = tab((FragmentActivity) controller.get(), HkBuyFragment.class, 0);
        enter(buy, "00700", "腾讯控股", "296.400");
        // The count hint shows the lot once the page has the stock, which makes 150 an odd lot of
        // 100.
        waitUntil(buy, R.id.buy_sell_count, "每手100股"); // the stock's lot, as the server gives it
        quantity(buy, "150");
        assertTrue(order(buy).contains("委托数量须为每手股数(100)的整数倍"));
        quantity(buy, "100");
        assertTrue(order(buy).contains("委托已提交"));

        // Tab position 1 is the sell tab.
        HkSellFragment sell = tab((FragmentActivity) controller.get(), HkSellFragment.class, 1);
        enter(sell, "00700", "腾讯控股", "296.400");
        // Refreshes so the sell tab asks the server again now that the buy has been placed.
        refresh(controller.get());
        HkTradeTest.waitForText(sell, R.id.max_amount_text, "可卖600股"); // the 500 held and the lot just bought
        // 700 is more than the 600 that may be sold, so the order is refused.
        quantity(sell, "700");
        assertTrue(order(sell).contains("可卖数量不足"));
    }

    @Test
    public void theUsSellTabSellsAUsHolding() throws Exception {
        // Built without an intent; the frame opens on its own default.
        controller = Robolectric.buildActivity(UsaTradeFrameActivity.class).setup();
        UsaSellFragment sell = tab((FragmentActivity) controller.get(), UsaSellFragment.class, 1);
        enter(sell, "AAPL", "苹果", "184.25");
        refresh(controller.get());
        HkTradeTest.waitForText(sell, R.id.max_amount_text, "可卖30股");
        quantity(sell, "10");
        assertTrue(order(sell).contains("委托已提交"));
    }

    @Test
    public void quickLoginOpenedWithThePasswordSignsTheAccountInAgain() throws Exception {
        // The quickloginsetting flag opens the quick-login setting page in the trade container.
        controller = Robolectric.buildActivity(HkTradeFrameActivity.class,
                frameOf("dfcft://hktrade?tradeflag=quickloginsetting")).setup();
        Fragment setting = ((FragmentActivity) controller.get()).getSupportFragmentManager().findFragmentById(R.id.trade_container);
        assertEquals("880012345678", CreditStubTest.text(setting, R.id.alogin_account));
        Switch quickLogin = (Switch) setting.getView().findViewById(R.id.alogin_switch);
        // The wrong password gets an error dialog and leaves the switch unchecked.
        String refused = openQuickLogin(quickLogin, "111111");
        assertTrue(refused, refused.contains("资金账号或密码错误"));
        assertTrue(!quickLogin.isChecked());
        // With the right password, no new dialog follows, so openQuickLogin returns an empty
        // string and the switch ends up checked.
        openQuickLogin(quickLogin, "654321");
        assertTrue(quickLogin.isChecked());

        // signed out, the HK link signs the account in again with the device's key, then opens the frame
        HkTradeAccountManager.getInstance().loginOutFunc("880012345678");
        // After logout the link still leads to the frame, and the next assertion shows the account
        // is usable again.
        assertEquals(HkTradeFrameActivity.class.getName(), frameOf("dfcft://hktrade?").getComponent().getClassName());
        assertTrue(HkTradeAccountManager.getInstance().isUserAvailable());
    }

    /** Turns quick login on with a password; returns the texts of the dialog that answers. */
    private static String openQuickLogin(Switch quickLogin, String password) throws Exception {
        // Kept so that waitForDialog can wait for the password prompt that checking the switch
        // opens.
        Dialog before = ShadowDialog.getLatestDialog();
        quickLogin.setChecked(true);
        CreditStubTest.waitForDialog(before);
        final AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found in the prompt's view tree takes the password.
        EditText input = findEditText(ask.getWindow().getDecorView());
        input.setText(password);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stops when quick login is on or a newer dialog appears; the result is not asserted, so
        // after a timeout whichever dialog is latest is read.
        TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HkTradeAccountManager.getInstance().getUser().isQuickLoginOpen() || ShadowDialog.getLatestDialog() != ask;
            }
        });
        // Empty when the prompt is still the latest dialog, meaning no answer came; otherwise the
        // answer's texts.
        return ShadowDialog.getLatestDialog() == ask ? "" : CreditStubTest.texts(ShadowDialog.getLatestDialog());
    }

    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The loop condition also stops at views that are not ViewGroups, so leaves end the search
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen the HK entry opens for a link. */
    private static Intent frameOf(String link) throws Exception {
        // Builds the entry with an ACTION_VIEW intent for the link; the entry then starts other
        // activities in turn.
        final Activity entry = Robolectric.buildActivity(TradeHKEntryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        final Intent[] next = new Intent[1];
        TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(entry).getNextStartedActivity(); // the permissions first, then the screen
                // Each poll takes the next started intent, and only one that names a component
                // ends the wait.
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        // Null when no such intent appeared in time, because the wait result is not checked.
        return next[0];
    }

    /** Chooses the frame's tab; returns its page once the frame shows it. */
    private static <T extends Fragment> T tab(final FragmentActivity frameActivity, final Class<T> page, int tab) throws Exception {
        ((AbSlidingTabViewV2) frameActivity.findViewById(R.id.tabSwitchView)).setCurrentPageItem(tab);
        final Object[] found = new Object[1];
        TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before the frame fragment exists, the empty list keeps the poll going; once it
                // exists, its child fragments hold the tabs.
                Fragment frame = frameActivity.getSupportFragmentManager().findFragmentById(R.id.trade_container);
                for (Fragment f : frame == null ? java.util.Collections.<Fragment>emptyList() : frame.getChildFragmentManager().getFragments()) {
                    // A page counts only once its view exists, so the caller can look views up
                    // right away.
                    if (page.isInstance(f) && f.getView() != null) {
                        found[0] = f;
                    }
                }
                return found[0] != null;
            }
        });
        // Gives null when no page appeared, because the wait result is not checked.
        return page.cast(found[0]);
    }

    /** Taps the title bar's refresh (the frame asks its tab again). */
    private static void refresh(Activity frameActivity) {
        ViewGroup bar = (ViewGroup) frameActivity.findViewById(R.id.frame_titlebar_layout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Clicks every TextView in the title bar whose text is 刷新.
            if (bar.getChildAt(i) instanceof TextView && "刷新".equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    /** Types the code (the page finds the stock) and the price. */
    private static void enter(Fragment page, String code, String name, String price) throws Exception {
        ((EditText) page.getView().findViewById(R.id.buy_sell_code)).setText(code);
        // The page looks the stock up from the code, so the price is typed only after the name
        // field shows the expected name.
        HkTradeTest.waitForText(page, R.id.buy_sell_name, name);
        ((EditText) page.getView().findViewById(R.id.buy_sell_price)).setText(price);
    }

    private static void quantity(Fragment page, String quantity) {
        ((EditText) page.getView().findViewById(R.id.buy_sell_count)).setText(quantity);
    }

    private static void waitUntil(final Fragment page, final int id, final String hint) throws Exception {
        assertTrue(hint, TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the hint, not the text; String.valueOf turns a null hint into the
                // string null, so equals never throws.
                return hint.equals(String.valueOf(((TextView) page.getView().findViewById(id)).getHint()));
            }
        }));
    }

    /** Taps the order button, confirms the risk and the order; returns the texts of the answer. */
    private static String order(Fragment page) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        page.getView().findViewById(R.id.button_buy_sell).performClick();
        // Gives the texts of the first dialog newer than before, which has to be the confirm that
        // mentions 交易账户.
        String confirm = CreditStubTest.waitForDialog(before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(confirm, confirm.contains("交易账户"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Positive on the confirm sends the order; the next dialog is the answer, whose texts are
        // trimmed of surrounding whitespace.
        return CreditStubTest.waitForDialog(dialog).trim();
    }
}
