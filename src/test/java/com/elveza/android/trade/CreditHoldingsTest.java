/*
 * Opens the credit holdings page and refreshes it. The test waits until the summary fields have
 * left their "-" placeholder and the list holds two holdings. It then checks the summary and each
 * holding's values against the cash, collateral and last prices of the stub server.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elveza.android.trade.fragment.credit.CreditHoldFragment;
import com.elveza.service.trade.bean.credit.CreditProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The credit account's holdings page: the asset summary over the holdings list, both computed by
 * the trade stand-in from the credit account's cash, collateral and the last prices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditHoldingsTest extends CreditStubTest {

    @Test
    public void theHoldingsPageShowsTheSummaryAndTheStocksHeld() throws Exception {
        final CreditHoldFragment page = open(new CreditHoldFragment());
        // refresh() is called after the page has opened, so the summary and the list load now.
        page.refresh();
        final ListAdapter[] list = new ListAdapter[1];
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView view = page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.trade_list);
                // The data adapter is taken from inside the HeaderViewListAdapter. Until the list
                // has been wrapped, the poll leaves it null and keeps waiting.
                list[0] = view == null || !(view.getAdapter() instanceof HeaderViewListAdapter) ? null
                        : ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
                // Two summary fields show "-" until their data has arrived.
                return !"-".equals(text(page, R.id.text_rzrq_all_asset)) && !"-".equals(text(page, R.id.text_rzrq_ccyk))
                        && list[0] != null && list[0].getCount() == 2;
            }
        }));
        assertEquals("131720.00", text(page, R.id.text_rzrq_all_asset));
        assertEquals("51720.00", text(page, R.id.text_rzrq_zsz));
        // Net asset plus total debt gives the total: 92215.00 + 39505.00 = 131720.00.
        assertEquals("92215.00", text(page, R.id.text_rzrq_true_asset));
        assertEquals("39505.00", text(page, R.id.text_rzrq_all_debt));
        // 5000 x (6.66 - 6.50) - 2000 x (9.60 - 9.21)
        assertEquals("20.00", text(page, R.id.text_rzrq_ccyk));
        CreditProduct first = (CreditProduct) list[0].getItem(0);
        assertEquals("600000", first.zqdm);
        // 5000 shares at the last price 6.66 give 33300.00.
        assertEquals("33300.00", first.zxsz);
        // 5000 × (6.66 − 6.50) = 800.00, the first term of the holding P/L above.
        assertEquals("800.00", first.fdyk);
        CreditProduct second = (CreditProduct) list[0].getItem(1);
        // 2000 × (9.60 − 9.21) = 780.00, negative here, and 800.00 − 780.00 gives the 20.00 of the
        // summary.
        assertEquals("-780.00", second.fdyk);
    }
}
