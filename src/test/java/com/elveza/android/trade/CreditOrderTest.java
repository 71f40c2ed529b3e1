/*
 * Drives DefaultPresenter with a fake CreditTradeView that writes a short string into told[0] for
 * each callback the tests check. await() waits for the next string and clears it, so each
 * assertion sees only the answer to the step before it. Each test builds its own presenter and
 * sets the view, and @After unregisters the presenter's listener.
 */
package com.elveza.android.trade;

import android.app.Application;

import com.elveza.android.common.presenter.DefaultPresenter;
import com.elveza.android.common.view.CreditTradeView;
import com.elveza.service.trade.common.CreditTradeMode;
import com.elveza.service.trade.common.CreditTradeType;
import com.elveza.service.trade.req.credit.BankListRequestBuilder;
import com.elveza.service.trade.response.credit.CreditAssetsParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Credit orders through the credit presenter (as a credit order page drives it): an order is
 * confirmed only with its code, price and quantity; what a sell to repay money may sell, the sell
 * repaying the financing debt; a financed buy beyond the financing limit left refused with the
 * server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditOrderTest extends CreditStubTest {

    /**
     * The presenter is set by each test, so it stays null if a test fails before creating it.
     */
    private DefaultPresenter presenter;

    /** The page's side: what the presenter told it last. */
    private final Object[] told = new Object[1];

    /**
     * Callbacks with empty bodies leave told[0] alone. await() therefore returns only on a
     * message, a confirm, an entrust result or a stock info result.
     */
    private final CreditTradeView page = new CreditTradeView() {
        public void showMessage(int messageId) { told[0] = "message " + messageId; }
        public void setAmountText(String amount) { }
        public void setPriceText(String price) { }
        public void showFjjjInfo(String info) { }
        public void showOrderConfirm() { told[0] = "confirm"; }
        public void onEntrustSuccess(String message) { told[0] = "ok " + message; }
        public void onEntrustFailed(String message) { told[0] = "refused " + message; }
        public void onStockInfoSuccess(String message, String flag, String available) { told[0] = "may " + available; }
        public void onStockInfoFailed(String message, String flag, String available) { told[0] = "refused " + message; }
        public void showAvailableFunds(String funds) { }
        public void showFinancingDebt(String debt) { }
        public void onAssetsQueryFailed(String message) { }
        public void onCreditQueryFailed(String message) { }
        public void showHyQuantity(String quantity) { }
        public void onHyQueryFailed(String message) { }
        public void showShortSellAvailable(String quantity) { }
        public void onPositionQueryFailed() { }
    };

    @After
    public void unregister() {
        // The null check keeps teardown from failing when a test stopped before its presenter
        // existed.
        if (presenter != null) {
            presenter.unregisterListener();
        }
    }

    private String await() throws Exception {
        // The wait result is not asserted. On a timeout, await returns null and the caller's
        // assertEquals fails instead.
        TradeTestSupport.waitUntil(() -> told[0] != null);
        String what = (String) told[0];
        // Clearing the slot makes the next await wait for a new answer and not return a stale one.
        told[0] = null;
        return what;
    }

    @Test
    public void aSellToRepayMoneyRepaysTheFinancingDebt() throws Exception {
        presenter = new DefaultPresenter();
        presenter.setView(page);
        // With the mqhk mode, submitOrder asks for the stock info first. The answer reports
        // through onStockInfoSuccess that 5000 may be sold.
        presenter.submitOrder("600000", "1000", "6.60", "", "", "", CreditTradeMode.mqhk, CreditTradeType.mqhk);
        assertEquals("may 5000", await());
        // The order itself is sent separately, after the quantity has been checked.
        presenter.submitCreditOrder("6.60", "1000", "", "600000", CreditTradeType.mqhk);
        assertEquals("ok 委托已提交，合同号C1", await());
        // dealt at the last price 6.66: 6660 less 5 fee and 6.66 stamp duty repay interest, then principal
        CreditAssetsParser assets = new CreditAssetsParser(TradeTestSupport.send(new BankListRequestBuilder("RMB").build()));
        assertEquals("23560.41", assets.getAssetsList().get(0).rzfzhj);
    }

    @Test
    public void anOrderIsConfirmedOnlyWithItsCodePriceAndQuantity() throws Exception {
        presenter = new DefaultPresenter();
        presenter.setView(page);
        // checkOrderInput checks the code, then the price, then the quantity. It answers at once,
        // so told[0] is read without await and each call overwrites the slot.
        presenter.checkOrderInput("", "6.60", "100");
        assertEquals("message " + R.string.trade_stockcode_noempty_message, told[0]);
        presenter.checkOrderInput("600000", "", "100");
        assertEquals("message " + R.string.trade_price_noempty_message, told[0]);
        presenter.checkOrderInput("600000", "6.60", "");
        assertEquals("message " + R.string.trade_stocknum_noempty_message, told[0]);
        presenter.checkOrderInput("600000", "6.60", "100");
        // Only when all three are given does the presenter ask the page to show the order confirm.
        assertEquals("confirm", told[0]);
    }

    @Test
    public void aFinancedBuyBeyondTheFinancingLimitIsRefused() throws Exception {
        presenter = new DefaultPresenter();
        presenter.setView(page);
        // 170000.00 of the 200000.00 limit is left
        presenter.submitCreditOrder("6.66", "30000", "", "600000", CreditTradeType.rzmr);
        assertEquals("refused 超出融资额度，可用融资额度170000.00元", await());
        // 20000 × 6.66 = 133200.00 fits within the limit, so this order is accepted.
        presenter.submitCreditOrder("6.66", "20000", "", "600000", CreditTradeType.rzmr);
        assertEquals("ok 委托已提交，合同号C1", await());
        // After the success, await has cleared the slot, and no further callback may arrive.
        assertNull(told[0]);
    }
}
