package com.elveza.android.trade;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elveza.android.trade.fragment.credit.CreditBankFrameFrag;

import com.elveza.service.trade.common.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The credit account's transfer from the account to its bank: the drawable cash and the bank come
 * from the trade stand-in, a wrong fund password is refused, a right one moves the money.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditBankTransferTest {

    private StubServer stub;
    private ActivityController<FragmentActivity> controller;

    @Before
    public void startStub() throws Exception {
        stub = TradeTestSupport.startStub();
    }

    @After
    public void stopStub() {
        // the page's requests end with it
        controller.pause().stop().destroy();
        UserInfo.getInstance().loginOutAllFunc();
        stub.stop();
    }

    @Test
    public void aTransferToTheBankNeedsTheFundPasswordAndLowersTheDrawableCash() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        final CreditBankFrameFrag frame = new CreditBankFrameFrag();
        Bundle args = new Bundle();
        args.putInt("tab_position", 1);
        frame.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frame).commitNow();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "80000.00".equals(text(frame, R.id.could_transfer_amount))
                        && "工商银行".equals(text(frame, R.id.deposit_bank));
            }
        }));

        String refused = transfer(frame, "5000", "000000");
        assertTrue(refused, refused.contains("资金密码错误"));
        String done = transfer(frame, "5000", "123456");
        assertTrue(done, done.contains("转账申请已提交，转出5000.00元"));
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "75000.00".equals(text(frame, R.id.could_transfer_amount));
            }
        }));
    }

    private static String transfer(CreditBankFrameFrag frame, String amount, String password) throws Exception {
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) frame.getCurrentPage().getView().findViewById(R.id.bank_value)).setText(amount);
        ((TextView) frame.getCurrentPage().getView().findViewById(R.id.func_password)).setText(password);
        frame.getCurrentPage().getView().findViewById(R.id.trade_transfer_btn).performClick();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && message(ShadowDialog.getLatestDialog()).length() > 0;
            }
        }));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        String message = message(dialog);
        dialog.dismiss();
        return message;
    }

    /** The texts of a dialog showing, one a line, else "". */
    static String message(android.app.Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void collect(android.view.View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static String text(CreditBankFrameFrag frame, int id) {
        return frame.getCurrentPage() == null || frame.getCurrentPage().getView() == null ? ""
                : ((TextView) frame.getCurrentPage().getView().findViewById(id)).getText().toString();
    }
}
