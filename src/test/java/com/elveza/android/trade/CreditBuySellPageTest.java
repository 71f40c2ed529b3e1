/*
 * Opens the credit buy and sell pages by following the credittrade link through
 * TradeCreditEntryActivity into TradeFrameActivity. It then takes the chosen tab's current page
 * once that page shows a price and a maximum. Each test places orders through order, which fills
 * in the price and quantity, confirms the dialog and returns the text of the answer dialog. The
 * effects are checked by sending requests straight to the trade server: the financing debt, the
 * contracts, and the stock that may be repaid. Login happens before each test and every login
 * function is logged out after it, so the shared session does not leak between tests.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elveza.android.common.activity.TradeCreditEntryActivity;
import com.elveza.android.common.fragment.BuySellBaseFragment;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.fragment.TradeTabFrameFragment;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.util.CustomURL;
import com.elveza.service.trade.bean.credit.CreditHyProduct;
import com.elveza.service.trade.req.credit.BankListRequestBuilder;
import com.elveza.service.trade.req.credit.CreditStockQueryRequest;
import com.elveza.service.trade.req.credit.DebtQueryRequest;
import com.elveza.service.trade.response.credit.HyQueryResponse;
import com.elveza.service.trade.response.credit.StockInfoResponse;
import com.elveza.service.trade.response.credit.CreditAssetsParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The credit buy and sell tabs, as the credit trade link opens them with a stock: the page fills
 * the quote's price and the most its trade type may take, and an order confirmed goes to the
 * stand-in, which keeps it (dealt at the last price 6.66) or refuses it with its reason, shown on
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditBuySellPageTest extends TradeQuoteStubTest {

    @Before
    public void loginCredit() throws Exception {
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.register(new TradeModule());
        // A null result from login is taken to mean the login succeeded.
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
    }

    @After
    public void logout() {
        // UserInfo is a process-wide singleton, so without this one test's session would carry
        // into the next.
        com.elveza.service.trade.common.UserInfo.getInstance().loginOutAllFunc();
    }

    @Test
    public void theBuyTabChecksAFinancedBuyAndPlacesItWithinTheFinancingLimit() throws Exception {
        // Tab 0 with sub-tab 1 gives the page whose button reads 融资买入.
        BuySellBaseFragment page = openPage("0", "1", "600000", "SH");
        // For the maximum checked next: 170000 / 6.67 is about 25487, and the page shows 25400,
        // the whole hundreds below that.
        assertEquals("融资买入", text(page, R.id.button_buy_sell));
        // 170000.00 of the 200000.00 financing limit is left: 25400 at the best ask 6.67
        assertEquals("最大可买 25400 股", text(page, R.id.max_amount_text));

        ((EditTextWithDel) page.getView().findViewById(R.id.buy_sell_count)).setText("");
        // With the quantity empty, the click stops at a toast before any confirm dialog appears,
        // so no order goes out.
        page.getView().findViewById(R.id.button_buy_sell).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.trade_stocknum_noempty_message),
                ShadowToast.getTextOfLatestToast());

        // 30000 x 6.66 = 199800 is more than the 170000.00 left, so the server refuses the order
        // and states the limit in its answer.
        String refused = order(page, "6.66", "30000");
        assertTrue(refused, refused.contains("超出融资额度，可用融资额度170000.00元"));
        // The answer is dismissed, so the next order's dialogs are the latest ones.
        ShadowDialog.getLatestDialog().dismiss();

        // The debt is read before the order so the check compares the change, not a fixed total.
        String debt = financingDebt();
        String placed = order(page, "6.66", "1000");
        assertTrue(placed, placed.contains("委托已提交"));
        // dealt at 6.66: 6660 and its fee of 5 more financed
        assertEquals(new BigDecimal(debt).add(new BigDecimal("6665.00")).toPlainString(), financingDebt());
    }

    @Test
    public void aSellToRepayMoneyShowsTheDebtAndRepaysIt() throws Exception {
        // Tab 1 with sub-tab 2 gives the page whose button reads 卖券还款.
        final BuySellBaseFragment page = openPage("1", "2", "600000", "SH");
        assertEquals("卖券还款", text(page, R.id.button_buy_sell));
        // The debt is read first, because the page's hint must show exactly this value.
        final String debt = financingDebt();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ("融资负债 " + debt + " 元").equals(text(page, R.id.buy_sell_hint_right));
            }
        }));
        // The net proceeds are 6660 - 5 - 6.66 = 6648.34, and 30208.75 less that is the 23560.41
        // expected below.
        String placed = order(page, "6.60", "1000");
        assertTrue(placed, placed.contains("委托已提交"));
        // dealt at the last price 6.66: 6660 less 5 fee and 6.66 stamp duty repay interest, then principal
        assertEquals("23560.41", financingDebt());
    }

    @Test
    public void aBuyToRepayStockRepaysTheStockOwed() throws Exception {
        // Tab 0 with sub-tab 2 on the Shenzhen stock 000001 gives the page whose button reads
        // 买券还券.
        final BuySellBaseFragment page = openPage("0", "2", "000001", "SZ");
        assertEquals("买券还券", text(page, R.id.button_buy_sell));
        // below the page, its first tab lists the lending contract of 000001
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The contract list may not exist or be filled yet, so each poll checks for null
                // and for the row count.
                android.widget.ListView contracts = (android.widget.ListView) page.getView().findViewById(R.id.hy_list);
                return contracts != null && contracts.getAdapter().getCount() == 1 && TradeTestSupport.texts(
                        contracts.getAdapter().getView(0, null, contracts)).startsWith("平安银行 000001融券数量 1000");
            }
        }));
        // 1000 shares are owed and repayable before the buy; buying 1000 repays them all, so the
        // count then reads 0.
        assertEquals("1000", repayableStock());
        String placed = order(page, "9.21", "1000");
        assertTrue(placed, placed.contains("委托已提交"));
        assertEquals("0", repayableStock());
    }

    @Test
    public void aShortSellIsLentWithinWhatMayBeLent() throws Exception {
        BuySellBaseFragment page = openPage("1", "1", "600000", "SH");
        assertEquals("融券卖出", text(page, R.id.button_buy_sell));
        String placed = order(page, "6.60", "1000");
        assertTrue(placed, placed.contains("委托已提交"));
        // The contracts are asked for directly from the server. A contract for 600000 with rzrqfx
        // "1" counts as the new lending contract.
        HyQueryResponse contracts = new HyQueryResponse(TradeTestSupport.send(new DebtQueryRequest("", "").build()));
        boolean lent = false;
        for (CreditHyProduct contract : contracts.getDataList()) {
            // |= keeps lent true once any contract has matched.
            lent |= "600000".equals(contract.zqdm) && "1".equals(contract.rzrqfx);
        }
        assertTrue("a lending contract of 600000", lent);
    }

    /** What of 000001 a direct stock repayment may repay: the stock owed, as far as it is held. */
    private static String repayableStock() throws Exception {
        // The available amount in this answer is read as the quantity of 000001 that may be
        // repaid.
        return new StockInfoResponse(TradeTestSupport.send(new CreditStockQueryRequest("000001", "", "", "SA", "XQHQ").build()))
                .getAvailableAmount();
    }

    private static String text(BuySellBaseFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static String financingDebt() throws Exception {
        // The financing debt total is the rzfzhj field of the first assets entry. It is kept as a
        // string so it compares exactly with the page text and with BigDecimal sums.
        return new CreditAssetsParser(TradeTestSupport.send(new BankListRequestBuilder("RMB").build())).getAssetsList().get(0).rzfzhj;
    }

    /** Follows the credit trade link to a buy (0) or sell (1) tab's page with a stock, once it shows the most it may take. */
    private static BuySellBaseFragment openPage(String tab, String sub, String code, String market) throws Exception {
        // handle returns true when it accepts the link. It only starts the entry activity, which
        // Robolectric records rather than launches, so each step of the path is built by hand
        // below.
        assertTrue(CustomURL.handle("dfcft://credittrade?tradeflag=credit&tab_position=" + tab + "&sub_tab_position=" + sub
                + "&stock_code=" + code + "&stock_name=" + code + "&stock_market=" + market));
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TradeCreditEntryActivity.class.getName(), entry.getComponent().getClassName());
        // Once built, the entry activity starts the trade frame itself; that intent is polled for
        // because it is not there at once.
        final TradeCreditEntryActivity entryActivity = Robolectric.buildActivity(TradeCreditEntryActivity.class, entry).setup().get();
        final Intent[] frame = new Intent[1];
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first intent found is kept, so a later poll cannot overwrite it with null.
                frame[0] = frame[0] != null ? frame[0] : TradeTestSupport.next(entryActivity);
                return frame[0] != null;
            }
        }));
        final TradeFrameActivity activity = Robolectric.buildActivity(TradeFrameActivity.class, frame[0]).setup().get();
        // The frame holds each tab's fragment under the tag switch_tab_ followed by the tab index,
        // and each tab fragment has a current page.
        final String tag = "switch_tab_" + tab;
        final BuySellBaseFragment[] page = new BuySellBaseFragment[1];
        assertTrue("the page shows the price and the most it may take", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment frameFragment = activity.getSupportFragmentManager().findFragmentById(R.id.trade_container);
                Fragment tabFragment = frameFragment == null ? null : frameFragment.getChildFragmentManager().findFragmentByTag(tag);
                Fragment current = tabFragment instanceof TradeTabFrameFragment ? ((TradeTabFrameFragment) tabFragment).getCurrentPage() : null;
                // Any step may still be null while the frame is building, so each one is checked
                // before the next is looked at.
                page[0] = current instanceof BuySellBaseFragment && current.getView() != null ? (BuySellBaseFragment) current : null;
                return page[0] != null && input(page[0], R.id.buy_sell_price).length() > 0
                        && ((TextView) page[0].getView().findViewById(R.id.max_amount_text)).length() > 0;
            }
        }));
        return page[0];
    }

    private static String input(BuySellBaseFragment page, int id) {
        return ((EditTextWithDel) page.getView().findViewById(id)).getRealText().toString();
    }

    /** Enters a price and quantity, presses the page's button and confirms: the text the page then shows. */
    private static String order(BuySellBaseFragment page, String price, String quantity) throws Exception {
        ((EditTextWithDel) page.getView().findViewById(R.id.buy_sell_price)).setText(price);
        ((EditTextWithDel) page.getView().findViewById(R.id.buy_sell_count)).setText(quantity);
        page.getView().findViewById(R.id.button_buy_sell).performClick();
        final Dialog confirm = ShadowDialog.getLatestDialog();
        // A confirm dialog that is not showing means the page's own checks stopped the order.
        assertTrue("the order is confirmed first", confirm instanceof AlertDialog && confirm.isShowing());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the server's answer is shown", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A newer dialog that is showing, other than the confirm, is taken as the server's
                // answer.
                return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        // All the text in the answer dialog's view tree is joined, so the callers search it with
        // contains.
        return TradeTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
