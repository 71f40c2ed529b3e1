/*
 * Opens the direct stock repay page with the credit user logged in. Taking a lending contract from
 * the list fills in its stock code and the quantity that may be returned. The repay helper then
 * drives the confirm and the answer dialogs and returns the answer's text. Other tests check that
 * a quantity beyond the int range still reaches the confirm, and that a refresh without a trade
 * connection ends with the network failure toast.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.trade.fragment.credit.CreditStockRepayFragment;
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
 * Direct stock repayment: a lending contract taken from the list gives its stock and what of it
 * may be returned; more than that is refused by the trade stand-in, a part is returned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditStockRepayTest extends CreditStubTest {

    @Test
    public void stockHeldIsReturnedToTheLendingContract() throws Exception {
        final CreditStockRepayFragment page = open(new CreditStockRepayFragment());
        // The helper waits until the list holds at least two rows, so the contract at position 1
        // can be read.
        final ListView list = listOf(page, 2);
        // The row view is built straight from the adapter and clicked, so the form is filled by
        // the row's own click listener.
        android.view.View contract = list.getAdapter().getView(1, null, list);
        String row = ((TextView) contract.findViewById(R.id.repay_detail)).getText().toString();
        assertTrue(row, row.startsWith("融券数量 1000"));
        contract.performClick();
        // 1000 owed, 2000 held
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The returnable field shows 1000, the amount owed, not the 2000 held.
                return "000001".equals(text(page, R.id.zqdm_tv)) && "1000".equals(text(page, R.id.khsl_tv));
            }
        }));

        // 1500 is more than the 1000 owed, so the server's answer is the refusal and not a
        // contract number.
        assertTrue(repay(page, "1500").contains("还券数量超过融券负债1000股"));
        // Returning 400 of the 1000 is accepted.
        String done = repay(page, "400");
        assertTrue(done, done.contains("您的委托已提交，委托编号：C1"));
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the part return, the returnable quantity drops to 1000 − 400 = 600.
                return "600".equals(text(page, R.id.khsl_tv));
            }
        }));
    }

    @Test
    public void aQuantityBeyondTheIntegerRangeIsStillConfirmed() throws Exception {
        // The code and the quantity are typed straight into the form, with no contract taken from
        // the list.
        CreditStockRepayFragment page = open(new CreditStockRepayFragment());
        ((TextView) page.getView().findViewById(R.id.zqdm_tv)).setText("000001");
        ((TextView) page.getView().findViewById(R.id.hqsl_tv)).setText("12345678901");
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        page.getView().findViewById(R.id.repay_btn).performClick();
        // 12345678901 is larger than Integer.MAX_VALUE (2147483647), yet the confirm shows it
        // unchanged.
        assertTrue(waitForDialog(before).contains("还券数量: 12345678901"));
    }

    @Test
    public void aRefreshThatCannotReachTheServerEndsAndIsReported() throws Exception {
        final CreditStockRepayFragment page = open(new CreditStockRepayFragment());
        final ListView list = listOf(page, 2);
        android.view.ViewGroup bar = (android.view.ViewGroup) page.getView().findViewById(R.id.frame_titlebar_layout);
        // The refresh control is the last child of the title bar.
        final TextView refresh = (TextView) bar.getChildAt(bar.getChildCount() - 1);
        NetworkManager.getInstance().clear(); // the trade connection is lost
        refresh.performClick();
        // The failed refresh must be reported by the network failure toast.
        waitForNetworkFailure();
        // The control is back on its idle label, so the refresh ended and did not stay in
        // progress.
        assertEquals("刷新", refresh.getText().toString());
    }

    private static String repay(CreditStockRepayFragment page, String quantity) throws Exception {
        ((TextView) page.getView().findViewById(R.id.hqsl_tv)).setText(quantity);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        page.getView().findViewById(R.id.repay_btn).performClick();
        // The first dialog after the click is the confirm, and the latest dialog is taken as that
        // confirm.
        waitForDialog(before);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer is the next dialog after the confirm, and the helper returns its texts.
        String message = waitForDialog(confirm);
        // The answer is dismissed so that the next repay starts with no answer dialog still
        // showing.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }
}
