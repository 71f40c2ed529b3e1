package com.elveza.android.trade;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elveza.android.trade.fragment.credit.CreditAccountAssetsFragment;

import com.elveza.service.trade.common.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The credit account's assets page: assets, debts, the maintenance ratio and the credit limits
 * the trade stand-in computes from the credit account's cash, collateral and contracts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreditAccountAssetsTest {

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
    public void theAssetsPageShowsAssetsDebtsAndLimits() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        final CreditAccountAssetsFragment page = new CreditAccountAssetsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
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

    static String text(CreditAccountAssetsFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }
}
