/*
 * Drives the direct cash repayment page over the CreditStubTest base. The first test waits for the
 * contract list and the available cash, then opens a contract's repay dialog from its row. It
 * checks that an amount above what the contract owes is refused, and that 1000.00 is accepted and
 * the page reloads with less cash and less debt. The second test cuts the trade connection once
 * the dialog is open and waits for the failure to be reported.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.trade.fragment.credit.CreditCashRepayFragment;
import com.elveza.android.trade.network.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Direct cash repayment: the contracts and the available cash from the trade stand-in; more than a
 * contract owes is refused on the page, a part of it is repaid (interest first) and the page loads
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditCashRepayTest extends CreditStubTest {

    @Test
    public void aFinancingContractIsRepaidWithinWhatItOwes() throws Exception {
        final CreditCashRepayFragment page = open(new CreditCashRepayFragment());
        final ListView list = (ListView) page.getView().findViewById(R.id.content_listview);
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least 4 rows must be listed, and the cash must read 80000.00, which shows the
                // cash answer has arrived as well as the contracts.
                return list.getAdapter() != null && list.getAdapter().getCount() >= 4 && "80000.00".equals(text(page, R.id.kyje_tv));
            }
        }));
        // the head, the sum of all, the financing contract, the lending contract
        assertEquals("全部合约", row(list, 1).split(" ")[0]);
        assertTrue(row(list, 2), row(list, 2).contains("未还总额 30208.75"));

        // Row 2 is the financing contract; its dialog is prefilled with the full amount it owes.
        AlertDialog amount = openRepay(list, 2);
        assertEquals("30208.75", ((EditText) amount.findViewById(R.id.hkje_et)).getText().toString());
        ((EditText) amount.findViewById(R.id.hkje_et)).setText("40000");
        // 40000 is more than the 30208.75 owed, so the page refuses it.
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitForDialog(amount).contains("还款金额不能高于未还总额"));
        // The refusal is dismissed, so the dialog opened next is the latest one.
        ShadowDialog.getLatestDialog().dismiss();

        amount = openRepay(list, 2);
        ((EditText) amount.findViewById(R.id.hkje_et)).setText("1000.00");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer to the repayment is the text the dialog shows.
        String done = waitForDialog(amount);
        assertTrue(done, done.contains("还款成功，实际还款金额 1000.00 元"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 208.75 of interest, then 791.25 of principal
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 1000 covers the 208.75 of interest and then 791.25 of principal, so the contract
                // owes 30208.75 - 1000 = 29208.75 and the cash is 80000 - 1000 = 79000.00.
                return "79000.00".equals(text(page, R.id.kyje_tv)) && list.getAdapter().getCount() >= 4
                        && row(list, 2).contains("未还总额 29208.75");
            }
        }));
    }

    @Test
    public void aRepayThatCannotReachTheServerIsReportedAsFailed() throws Exception {
        final CreditCashRepayFragment page = open(new CreditCashRepayFragment());
        final ListView list = listOf(page, 4);
        AlertDialog amount = openRepay(list, 2);
        // The connection is cleared only after the dialog is open, so loading the page succeeds
        // and only the repayment request fails.
        NetworkManager.getInstance().clear(); // the trade connection is lost
        ((EditText) amount.findViewById(R.id.hkje_et)).setText("1000.00");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForNetworkFailure();
    }

    private static AlertDialog openRepay(ListView list, int position) throws Exception {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // The row view is made new from the adapter rather than taken from the list; clicking its
        // repay button opens the amount dialog.
        list.getAdapter().getView(position, null, list).findViewById(R.id.repay_btn).performClick();
        waitForDialog(before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The title and the detail are joined with a space, so splitting on a space and taking the
     * first part gives back a title that has no spaces.
     */
    private static String row(ListView list, int position) {
        android.view.View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.repay_title)).getText() + " "
                + ((TextView) view.findViewById(R.id.repay_detail)).getText();
    }
}
