/*
 * Drives the credit quick panels of the stock page through Robolectric against test servers, and
 * checks each panel's answer and what the order changed on the server. Each test starts from
 * openTheStockPage, which starts the servers, resets the network and login state, logs a credit
 * account in and opens the stock page for SH600000; closeThePage logs out and stops the servers.
 * choose taps a credit dock button and a list choice, then waits for the expected panel and
 * entrust button label. order fills in the price and amount, confirms when a confirm dialog
 * appears, and returns the texts of the answering dialog. financingDebt, revocable and rows read
 * server state or list rows so that the effects can be compared before and after an order.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.trade.fragment.credit.CreditThunderBuyFinancingFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderBuyGuaranteeFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderBuyRepayFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderRevokeFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderSellGuaranteeFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderSellLendFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderSellRepayFragment;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.credit.BankListRequestBuilder;
import com.elveza.service.trade.bean.credit.CreditHyProduct;
import com.elveza.service.trade.req.credit.CreditRepayRequest;
import com.elveza.service.trade.req.credit.DebtQueryRequest;
import com.elveza.service.trade.response.credit.HyQueryResponse;
import com.elveza.service.trade.req.credit.QueryRevocableRequest;
import com.elveza.service.trade.response.TradeResponseFactory;
import com.elveza.service.trade.response.credit.CreditAssetsParser;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import skin.lib.SkinManager;

import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The credit quick panels as the stock page opens them for a credit account (its credit dock's
 * buy, sell and cancel, through the trade module): the plain buy and sell (guaranteed), the
 * financed buy within the financing limit (beyond it the server's refusal, an odd lot not
 * confirmed), the buy returning the stock owed, the sell whose money repays the financing debt,
 * the short sale with what may be sold short, the revoke panel cancelling a waiting credit order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditThunderPanelTest {

    /**
     * Started for each test in openTheStockPage and stopped in closeThePage; it also opens
     * activities, including a second stock page.
     */
    private StockDetailTestSupport servers;
    /**
     * Reassigned by a test that opens another stock, so panel and creditDock always search the
     * latest page.
     */
    private StockActivity stockPage;

    @Before
    public void openTheStockPage() throws Exception {
        servers = StockDetailTestSupport.start();
        SkinManager.init(RuntimeEnvironment.getApplication());
        // Clears the network manager singleton so that nothing from an earlier test carries over.
        NetworkManager.getInstance().clear();
        // UserInfo is a shared singleton, so every function is logged out before the login that
        // follows.
        UserInfo.getInstance().loginOutAllFunc();
        // The assertion expects login to give null; any other value fails the setup and is shown
        // as the failure message.
        assertNull(TradeTestSupport.login("540012345678", "123456"));
        // The stock extra sets the page's stock, which every panel and dock action below works on.
        stockPage = servers.open(StockActivity.class, new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("SH600000", "浦发银行")));
    }

    @After
    public void closeThePage() throws Exception {
        // Runs even when a test fails, so the next setup starts signed out; the servers are
        // stopped last.
        UserInfo.getInstance().loginOutAllFunc();
        servers.stop();
    }

    /**
     * Returns the fragment that now fills the bottom thunder container, or null when none is
     * shown. Callers call it again each time because the fragment changes as panels open and
     * close.
     */
    private Fragment panel() {
        return stockPage.getSupportFragmentManager().findFragmentById(R.id.layout_bottom_thunder_sell_buy);
    }

    /**
     * Looks the button up inside the credit dock bar, so the id resolves to that bar's button.
     */
    private View creditDock(int id) {
        return stockPage.findViewById(R.id.dock_bar_deal_liang_rong).findViewById(id);
    }

    /** Picks a choice of the credit dock's buy or sell; gives the panel, once it knows the account. */
    private Fragment choose(int dockButton, int choice, Class<? extends Fragment> panelClass, String button) throws Exception {
        // The dock button opens a choice dialog, and the choice is a list position: for example, 1
        // under the buy button gives the financed buy panel.
        creditDock(dockButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        // Waiting for both the class and the button label means the panel has loaded before
        // anything is typed; if either never appears, waitFor gives false and the assertion fails.
        assertTrue(waitFor(() -> panelClass.isInstance(panel()) && button.equals(text(R.id.button_entrust_buy))));
        return panel();
    }

    private String text(int id) {
        // Gives an empty string when there is no panel, no view yet, or the id is not a TextView,
        // so polling predicates need no null checks.
        View view = panel() == null || panel().getView() == null ? null : panel().getView().findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** Orders at a price and amount on the panel and confirms; gives the panel's answer. */
    private String order(String price, String amount) throws Exception {
        ((EditText) panel().getView().findViewById(R.id.buy_sell_price)).setText(price);
        // The available amount fills in only after the price is set, so the amount is typed after
        // that.
        assertTrue(waitFor(() -> text(R.id.available_amount).length() > 0));
        ((EditText) panel().getView().findViewById(R.id.buy_sell_amount)).setText(amount);
        // Kept so that a new confirm or answer dialog can be told apart from dialogs shown
        // earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        panel().getView().findViewById(R.id.button_entrust_buy).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // A new AlertDialog with a visible negative button is taken as the confirm. When the panel
        // answers without asking, as in the odd-lot case, that dialog is not clicked and is itself
        // read as the answer.
        if (confirm != before && confirm instanceof AlertDialog && ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE) {
            ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After confirming, the answer has to be a dialog newer than the confirm.
            before = confirm;
        }
        // The lambda needs an effectively final value, so the last dialog acted on is copied here.
        final Dialog asked = before;
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing()));
        Dialog answer = ShadowDialog.getLatestDialog();
        String texts = TradeTestSupport.texts(answer.getWindow().getDecorView());
        // Dismissed after reading, so a later order in the same test starts with no dialog open.
        answer.dismiss();
        return texts;
    }

    /**
     * Requests the credit assets and reads rzfzhj of the first asset row. BigDecimal keeps the
     * comparisons exact, so a value such as 30208.75 is compared without rounding.
     */
    private static BigDecimal financingDebt() throws Exception {
        return new BigDecimal(new CreditAssetsParser(TradeTestSupport.send(new BankListRequestBuilder("RMB").build()))
                .getAssetsList().get(0).rzfzhj);
    }

    @Test
    public void theFinancedBuyPanelBuysWithinTheFinancingLimit() throws Exception {
        choose(R.id.deal_thunder_rong_buy, 1, CreditThunderBuyFinancingFragment.class, "融资买入");
        // Read before any order, so each later check measures the change against it.
        BigDecimal before = financingDebt();
        // A lot of 150 is not a multiple of 100, so it is refused; the compareTo result of 0 after
        // it shows the debt did not change.
        String oddLot = order("6.66", "150");
        assertTrue(oddLot, oddLot.contains("买入数量须为100股的整数倍"));
        assertEquals(0, before.compareTo(financingDebt()));
        // 170000.00 of the 200000.00 limit is left
        String refused = order("6.66", "30000");
        assertTrue(refused, refused.contains("超出融资额度，可用融资额度170000.00元"));
        // 1000 at 6.66 costs 6660, and the check below requires the debt to rise by strictly more
        // than that amount.
        String answer = order("6.66", "1000");
        assertTrue(answer, answer.contains("委托已提交"));
        assertTrue(financingDebt().compareTo(before.add(new BigDecimal("6660"))) > 0);
    }

    @Test
    public void thePlainBuyAndSellOpenTheGuaranteePanels() throws Exception {
        choose(R.id.deal_thunder_rong_buy, 0, CreditThunderBuyGuaranteeFragment.class, "买入");
        String bought = order("6.50", "100");
        assertTrue(bought, bought.contains("委托已提交"));
        // Waits for the buy panel to be removed, so that the sell panel opens into an empty
        // container.
        panel().getView().findViewById(R.id.close).performClick();
        assertTrue(waitFor(() -> panel() == null));
        choose(R.id.deal_thunder_rong_sell, 0, CreditThunderSellGuaranteeFragment.class, "卖出");
        String sold = order("6.70", "100");
        assertTrue(sold, sold.contains("委托已提交"));
        // both wait: the buy under the last price (6.66), the sell over it
        assertEquals(2, revocable());
    }

    @Test
    public void theSellToRepayPanelShowsTheDebtAndRepaysIt() throws Exception {
        // Position 2 under the sell button gives the sell-to-repay panel.
        choose(R.id.deal_thunder_rong_sell, 2, CreditThunderSellRepayFragment.class, "卖券还款");
        // The panel shows the debt of 30208.75 only after it has loaded it from the server.
        assertTrue(waitFor(() -> text(R.id.other_info).contains("30208.75")));
        // Expected remaining debt: 30208.75 minus 6648.34 (6660 less 5 and 6.66) gives 23560.41.
        String answer = order("6.60", "1000");
        assertTrue(answer, answer.contains("委托已提交"));
        // dealt at the last price 6.66: 6660 less 5 fee and 6.66 stamp duty repay interest, then principal
        assertEquals("23560.41", financingDebt().toPlainString());
    }

    @Test
    public void theShortSalePanelTellsWhatMayBeSoldShort() throws Exception {
        choose(R.id.deal_thunder_rong_sell, 1, CreditThunderSellLendFragment.class, "融券卖出");
        // The other-info line starts with 可融券 once the panel has loaded what may be sold short.
        assertTrue(waitFor(() -> text(R.id.other_info).startsWith("可融券")));
        String answer = order("6.70", "100");
        assertTrue(answer, answer.contains("委托已提交"));
    }

    @Test
    public void theBuyToRepayPanelReturnsTheStockOwed() throws Exception {
        // Replaces stockPage with a page for SZ000001, so panel and creditDock act on that page
        // from here on.
        stockPage = servers.open(StockActivity.class, new Intent(RuntimeEnvironment.getApplication(), StockActivity.class)
                .putExtra("stock", new Stock("SZ000001", "平安银行")));
        choose(R.id.deal_thunder_rong_buy, 2, CreditThunderBuyRepayFragment.class, "买券还券");
        // dealt at the last price 9.21: the 1000 owed on the lending contract are returned
        String answer = order("9.21", "1000");
        assertTrue(answer, answer.contains("委托已提交"));
        // Joins yhzqsl of every contract whose zqdm is 000001. A single such contract gives its
        // own quantity; a second one would make the string differ from 1000.
        String returned = "";
        for (CreditHyProduct contract : new HyQueryResponse(TradeTestSupport.send(new DebtQueryRequest("", "").build())).getDataList()) {
            returned += "000001".equals(contract.zqdm) ? contract.yhzqsl : "";
        }
        assertEquals("1000", returned);
    }

    @Test
    public void theCancelButtonOpensTheRevokePanelWhichCancelsAWaitingOrder() throws Exception {
        // a guaranteed buy under the last price (6.66) waits
        TradeTestSupport.send(new CreditRepayRequest("HA", "600000", "", "6.50", "1000", "", "0", "B", "").build());
        // The order was sent straight to the server without a panel, so exactly one order should
        // wait for the revoke panel to list.
        assertEquals(1, revocable());
        // The cancel button opens the revoke panel in the same bottom container.
        creditDock(R.id.deal_order_cancel).performClick();
        // The one-element array lets the lambda pass the list it finds back out.
        final ListView[] list = new ListView[1];
        assertTrue(waitFor(() -> {
            list[0] = panel() instanceof CreditThunderRevokeFragment && panel().getView() != null
                    ? (ListView) panel().getView().findViewById(R.id.trade_list) : null;
            // Waits for the revoke fragment, its view and exactly one data row, with any header
            // adapter unwrapped.
            return list[0] != null && rows(list[0]) != null && rows(list[0]).getCount() == 1;
        }));
        // Building the row through the adapter and clicking it opens the cancel confirm dialog.
        rows(list[0]).getView(0, null, list[0]).performClick();
        final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the answer dialog before querying, so the cancel has gone through first.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, revocable());
    }

    /**
     * Counts the entries parsed from the revocable-order query; the tests call it before and after
     * orders to see how many are still waiting.
     */
    private static int revocable() throws Exception {
        return TradeResponseFactory.create(TradeTestSupport.send(new QueryRevocableRequest(0, "", "").build())).getList().size();
    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter when headers or footers exist, so
     * unwrapping gives positions and counts of data rows only.
     */
    private static ListAdapter rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }
}
