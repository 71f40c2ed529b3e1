/*
 * Drives the credit account's bank transfer frame on its tab 1, against the trade server set up by
 * the CreditStubTest base class. The test waits until the page shows the drawable cash and the
 * bank. It then submits the same amount twice, first with a wrong fund password and then with the
 * right one. Last, it waits until the drawable cash has fallen by exactly the one accepted amount.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.elveza.android.trade.fragment.credit.CreditBankFrameFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The credit account's transfer from the account to its bank: the drawable cash and the bank come
 * from the trade stand-in, a wrong fund password is refused, a right one moves the money.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditBankTransferTest extends CreditStubTest {

    @Test
    public void aTransferToTheBankNeedsTheFundPasswordAndLowersTheDrawableCash() throws Exception {
        final CreditBankFrameFrag frame = new CreditBankFrameFrag();
        Bundle args = new Bundle();
        // The frame reads the tab from its arguments, so they are set before open attaches it.
        args.putInt("tab_position", 1);
        frame.setArguments(args);
        open(frame);
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "80000.00".equals(text(frame.getCurrentPage(), R.id.could_transfer_amount))
                        && "工商银行".equals(text(frame.getCurrentPage(), R.id.deposit_bank));
            }
        }));

        // The refused attempt must not move any money: the later 75000.00 check is 80000.00 less
        // only the one accepted 5000.
        String refused = transfer(frame, "5000", "000000");
        assertTrue(refused, refused.contains("资金密码错误"));
        String done = transfer(frame, "5000", "123456");
        assertTrue(done, done.contains("转账申请已提交，转出5000.00元"));
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 80000.00 - 5000 = 75000.00. The value is polled because the page loads again
                // after the transfer.
                return "75000.00".equals(text(frame.getCurrentPage(), R.id.could_transfer_amount));
            }
        }));
    }

    private static String transfer(CreditBankFrameFrag frame, String amount, String password) throws Exception {
        // The dialog showing before the click is kept, so waitForDialog can tell the answer apart
        // from it.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) frame.getCurrentPage().getView().findViewById(R.id.bank_value)).setText(amount);
        ((TextView) frame.getCurrentPage().getView().findViewById(R.id.func_password)).setText(password);
        frame.getCurrentPage().getView().findViewById(R.id.trade_transfer_btn).performClick();
        String message = waitForDialog(before);
        // The answer is dismissed, so the next transfer's dialog becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }
}
