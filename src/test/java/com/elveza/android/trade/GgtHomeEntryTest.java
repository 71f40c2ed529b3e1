package com.elveza.android.trade;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elveza.android.trade.fragment.ggt.GGTHomeEntryFragment;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.service.trade.bean.StockHolder;
import com.elveza.service.trade.common.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The HK connect trade home: its assets as the trade stand-in computes them from the account's
 * HK connect holdings (HKD prices, reference rates) and cash; the channels the account may trade
 * through decide what the page offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GgtHomeEntryTest extends CreditStubTest {

    private GGTHomeEntryFragment openHome() throws Exception {
        HomeConfig2.getInstance().requestConfig();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TradeConfigManager.getInstance().getGgtTradeMenuList().isEmpty();
            }
        }));
        return open(new GGTHomeEntryFragment());
    }

    @Test
    public void theHomeShowsTheHkConnectAssets() throws Exception {
        final GGTHomeEntryFragment page = openHome();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"--".equals(text(page, R.id.value_total_assets));
            }
        }));
        // 200 x 289.600 + 800 x 63.150 HKD held, valued at 0.90; 100000 RMB cash
        assertEquals("197596.00", text(page, R.id.value_total_assets));
        assertEquals("108440.00", text(page, R.id.value_total_sz));
        // (289.6 - 300) x 200 x 0.90 + (63.15 - 62) x 800 x 0.90, both through the Shanghai connect
        assertEquals("-1044.00", text(page, R.id.value_reference_free_asset));
        // 100000 RMB and 100000 / 0.92 HKD
        assertEquals("208695.65", text(page, R.id.value_purchase_power));
        assertEquals(View.GONE, page.getView().findViewById(R.id.unauthorized_tips).getVisibility());
    }

    @Test
    public void theChannelsTheAccountMayTradeThroughDecideWhatIsOffered() throws Exception {
        // the Shenzhen connect right taken away: the home tells it is missing
        for (StockHolder holder : UserInfo.getInstance().getUser().getmHolderList()) {
            holder.setKhqx(holder.getKhqx().replace("SGT", ""));
        }
        GGTHomeEntryFragment page = openHome();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.unauthorized_tips).getVisibility());
        assertEquals("您尚未开通深港通权限", text(page, R.id.unauthorized_tips_detail));

        // no HK connect right at all: the offer to open it, and the trading entries refused
        for (StockHolder holder : UserInfo.getInstance().getUser().getmHolderList()) {
            holder.setKhqx(holder.getKhqx().replace("HGT", ""));
        }
        page.onPause();
        page.onResume();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_unauthorized).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.layout_authorized).getVisibility());
        LinearLayout sections = (LinearLayout) page.getView().findViewById(R.id.addlayout);
        GridView grid = (GridView) sections.getChildAt(0);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("您尚未开通港股通权限，是否立即开通？"));
    }
}
