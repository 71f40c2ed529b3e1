package com.elveza.android.trade;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.elveza.android.trade.fragment.credit.CreditThunderBuyFinancingFragment;
import com.elveza.android.trade.fragment.credit.CreditThunderBuySellBaseFragment;
import com.elveza.service.trade.req.credit.BankListRequestBuilder;
import com.elveza.service.trade.response.credit.CreditAssetsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The credit quick panels over the stock page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditThunderPanelTest extends CreditStubTest {

    private static <T extends CreditThunderBuySellBaseFragment> T panel(T panel) {
        Bundle args = new Bundle();
        args.putString("stock_code", "600000");
        args.putString("stock_name", "浦发银行");
        args.putString("stock_market", "SH");
        args.putString("KEY_STOCK_LATEST_PRICE", "6.66");
        args.putString("KEY_STOCK_LIMIT_UP_PRICE", "7.33");
        args.putString("KEY_STOCK_LIMIT_DOWN_PRICE", "5.99");
        panel.setArguments(args);
        return panel;
    }

    private static BigDecimal financingDebt() throws Exception {
        return new BigDecimal(new CreditAssetsParser(TradeTestSupport.send(new BankListRequestBuilder("RMB").build()))
                .getAssetsList().get(0).rzfzhj);
    }

    /** Orders an amount on a panel and confirms it; gives what the panel answers. */
    private static String order(final CreditThunderBuySellBaseFragment panel, String amount) throws Exception {
        assertTrue(TradeTestSupport.waitUntil(() -> text(panel, R.id.available_amount).length() > 0));
        ((EditText) panel.getView().findViewById(R.id.buy_sell_amount)).setText(amount);
        panel.getView().findViewById(R.id.button_entrust_buy).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForDialog(confirm);
    }

    @Test
    public void theFinancedBuyPanelBuysWithMoneyFinancedWithinTheLimit() throws Exception {
        BigDecimal before = financingDebt();
        CreditThunderBuyFinancingFragment panel = open(panel(new CreditThunderBuyFinancingFragment()));
        assertTrue(TradeTestSupport.waitUntil(() -> "融资买入".equals(text(panel, R.id.button_entrust_buy))));
        String answer = order(panel, "1000");
        assertTrue(answer, answer.contains("委托已提交"));
        assertTrue(financingDebt().compareTo(before.add(new BigDecimal("6660"))) > 0);
    }
}
