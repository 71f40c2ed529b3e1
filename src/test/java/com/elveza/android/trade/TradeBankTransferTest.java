/*
 * Opens the bank transfer link of the trade entries and drives its bank to stock page against the
 * base test's stub servers. Each test first logs in and registers the modules that resolve the
 * link. openBankToStock reports the network as up and waits until the account's bank shows.
 * transfer enters an amount and a password, presses the button and waits for the answer dialog.
 * cash reads the available cash straight from the asset service, so balances before and after can
 * be compared.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.fragment.bank.BankFrameFragment;
import com.elveza.android.trade.fragment.bank.BankToStockFragment;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.service.trade.bean.Assets;
import com.elveza.service.trade.req.stock.AssetsRequest;
import com.elveza.service.trade.fund.AssetsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
/**
 * The bank transfer link of the trade entries opens the account's bank to stock page: the bank
 * of the account is offered, a transfer with its password moves the amount into the cash, and a
 * wrong password gets the server's refusal shown; a transfer of nothing is refused, and the query
 * tab counts the transfers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeBankTransferTest extends TradeQuoteStubTest {

    @Before
    public void registerModules() {
        // The router must be initialised and the modules registered before any link is opened, or
        // the quicktrade link has nothing to route it.
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.register(new TradeModule());
    }

    @Test
    public void aTransferFromTheBankMovesTheAmountIntoTheCash() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        BigDecimal before = cash();
        Fragment page = openBankToStock();
        assertTrue(transfer(page, "1000", "888888").contains("转账已受理"));
        // Cash must grow by exactly the 1000 transferred.
        assertEquals(before.add(new BigDecimal("1000")), cash());
    }

    @Test
    public void aWrongBankPasswordGetsTheServersRefusalShown() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        BigDecimal before = cash();
        Fragment page = openBankToStock();
        assertTrue(transfer(page, "1000", "111111").contains("银行密码错误"));
        // A refused transfer must leave the cash as it was.
        assertEquals(before, cash());
    }

    @Test
    public void aTransferOfNothingIsRefusedAndTheQueryTabCountsTheTransfers() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        Fragment page = openBankToStock();
        // The zero amount is refused and the other two are accepted. Each answer dialog is
        // dismissed so that the next wait does not read the previous answer.
        for (String amount : new String[]{"0", "1000", "500"}) {
            String answer = transfer(page, amount, "888888");
            assertTrue(answer, answer.contains(amount.equals("0") ? "转账金额必须大于0" : "转账已受理"));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // tab_position=2 opens the same frame on its query tab.
        final Fragment query = ((BankFrameFragment) TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=yzzz&tab_position=2")
                .getSupportFragmentManager().findFragmentById(R.id.trade_container)).getCurrentPage();
        ArrayList<View> button = new ArrayList<>();
        query.getView().findViewsWithText(button, "查询", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        // Only the two accepted transfers are expected in the count; the refused zero is not a
        // record.
        assertTrue(TradeTestSupport.waitUntil(() -> TradeTestSupport.texts(query.getView()).contains("共2条转账记录")));
    }

    /** Opens the bank transfer link; gives its bank to stock page once the account's bank shows. */
    private static Fragment openBankToStock() throws Exception {
        TradeFrameActivity frameActivity = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=yzzz");
        // Android tells a receiver of the network's state that the network is up (Wi-Fi)
        ConnectivityManager network = (ConnectivityManager) frameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the field is set directly to WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(network).setActiveNetworkInfo(wifi);
        // The broadcast lets the page's network receiver see the connected state set just above.
        frameActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final BankFrameFragment bank = (BankFrameFragment) frameActivity.getSupportFragmentManager()
                .findFragmentById(R.id.trade_container);
        // The page is ready once the frame's current page is the bank to stock page, its view
        // exists and its bank field shows the account's bank name.
        assertTrue("the account's bank", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment page = bank.getCurrentPage();
                return page instanceof BankToStockFragment && page.getView() != null
                        && ((TextView) page.getView().findViewById(R.id.deposit_bank)).getText().toString().contains("工商银行");
            }
        }));
        return bank.getCurrentPage();
    }

    /** Transfers an amount with the bank password; gives the text of the answer's dialog. */
    private static String transfer(Fragment page, String amount, String password) throws Exception {
        ((EditText) page.getView().findViewById(R.id.bank_value)).setText(amount);
        ((EditText) page.getView().findViewById(R.id.bank_card_password)).setText(password);
        page.getView().findViewById(R.id.trade_transfer_btn).performClick();
        final String[] answer = new String[1];
        assertTrue("the transfer's answer", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                // Only a dialog that is still showing is read; a dismissed one gives "" and keeps
                // the wait going.
                answer[0] = shown != null && shown.isShowing() ? TradeTestSupport.texts(shown.getWindow().getDecorView()) : "";
                // Both the accepted answer and the zero-amount refusal contain the transfer word,
                // while a wrong password answers with the error word; either ends the wait.
                return answer[0].contains("转账") || answer[0].contains("错误");
            }
        }));
        return answer[0];
    }

    private static BigDecimal cash() throws Exception {
        // Asks the asset service for currency RMB with the code 2001 and takes the first entry's
        // available cash.
        Assets cash = new AssetsResponse(TradeTestSupport.send(new AssetsRequest((short) 2001, "RMB").build())).getAssetsList().get(0);
        return new BigDecimal(cash.getKyzj());
    }
}
