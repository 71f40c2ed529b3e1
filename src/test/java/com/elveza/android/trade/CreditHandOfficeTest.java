/*
 * Asks for the credit state of the credit user that CreditStubTest logs in, then opens the credit
 * hand office page. The home configuration and the credit info are requested together, and the
 * test waits for both the presenter's callback and the credit business query info before opening
 * the page. The page is checked for its bank name, its masked credit account and its query grid.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.widget.GridView;
import android.widget.TextView;

import com.elveza.android.common.presenter.CreditInfoPresenter;
import com.elveza.android.common.view.CreditInfoView;
import com.elveza.android.trade.fragment.credit.CreditTradeHandOfficeFragment;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.service.trade.common.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The credit state of an account, then the credit online business hall: the credit account and
 * its bank, the query grid of the trade configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditHandOfficeTest extends CreditStubTest {

    @Test
    public void aCreditUserSeesTheCreditAccountItsBankAndTheQueries() throws Exception {
        // The configuration request is started first, so its answer can arrive while the credit
        // info is asked for.
        HomeConfig2.getInstance().requestConfig();
        final String[] state = new String[1];
        CreditInfoPresenter presenter = new CreditInfoPresenter();
        presenter.attachView(new CreditInfoView() {
            @Override
            public void onCreditOpened() {
                state[0] = "open";
            }

            @Override
            public void onUserCreditNotOpened() {
                state[0] = "not open";
            }
        });
        presenter.requestCreditInfo();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the presenter's answer and the credit business query info must be present
                // before the page is opened.
                return state[0] != null && TradeConfigManager.getInstance().fetchCreditPocketBusinessQueryInfo() != null;
            }
        }));
        // The view is detached only after the wait, so no callback is lost.
        presenter.detachView();
        assertEquals("open", state[0]);
        // The credit check records the main credit account on the logged-in user.
        assertEquals("E540012345", UserInfo.getInstance().getUser().getMainCreditAccount());

        final CreditTradeHandOfficeFragment page = open(new CreditTradeHandOfficeFragment());
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The bank name arrives asynchronously, so the test waits on it before it reads
                // the other fields.
                return "工商银行".equals(text(page, R.id.text_trade_hand_office_bank_name));
            }
        }));
        // The account is masked by keeping its first three and last two characters: "E540012345"
        // has 10 characters, which gives "E54", five asterisks and "45".
        assertEquals("E54*****45", text(page, R.id.text_trade_hand_office_account));
        GridView queries = (GridView) page.getView().findViewById(R.id.hand_office_top_grid_view);
        assertEquals(4, queries.getAdapter().getCount());
        // The item at position 2 of the four-item grid is the one checked.
        TextView first = (TextView) queries.getAdapter().getView(2, null, queries).findViewById(R.id.hand_office_grid_item_name);
        assertEquals("信用资产", first.getText().toString());
    }
}
