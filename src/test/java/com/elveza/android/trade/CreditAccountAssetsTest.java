package com.elveza.android.trade;

import android.app.Application;

import com.elveza.android.trade.fragment.credit.CreditAccountAssetsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The credit account's assets page: assets, debts, the maintenance ratio and the credit limits
 * the trade stand-in computes from the credit account's cash, collateral and contracts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditAccountAssetsTest extends CreditStubTest {

    @Test
    public void theAssetsPageShowsAssetsDebtsAndLimits() throws Exception {
        final CreditAccountAssetsFragment page = open(new CreditAccountAssetsFragment());
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"--".equals(text(page, R.id.zzc)) && !"--".equals(text(page, R.id.zsz));
            }
        }));
        // cash 80000 and collateral 5000 x 6.66 + 2000 x 9.21
        assertEquals("131720.00", text(page, R.id.zzc));
        assertEquals("51720.00", text(page, R.id.zsz));
        // financing 30000 + 208.75 interest, 1000 lent x 9.21 + 86.25 interest
        assertEquals("39505.00", text(page, R.id.total_debt));
        assertEquals("92215.00", text(page, R.id.jzc));
        assertEquals("333.43%", text(page, R.id.wcdbbl));
        assertEquals("170000.00", text(page, R.id.remain_rz_usable_limit));
        assertEquals("90790.00", text(page, R.id.remain_rq_usable_limit));
    }
}
