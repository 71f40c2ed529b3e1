package com.elveza.android.trade;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.module.TradeModule;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.service.trade.req.bank.BankBalanceRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade links as HomeActivity hands them over (the router, the A-share entry, the frame): a
 * code with its market opens the buy page on that stock (the stock screen's HK connect link too), a web
 * page's path is loaded on the trade site with the session, the hand office shows the account, the bank link's query tab the transfers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeLinkPagesTest extends TradeQuoteStubTest {

    @Before
    public void registerModules() throws Exception {
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        ModuleRouter.register(new com.elveza.android.berlin.h5.H5Module());
        ModuleRouter.register(new TradeModule());
        assertNull(TradeTestSupport.login("540012345678", "123456"));
    }

    @Test
    public void aCodeWithItsMarketOpensTheBuyPageOnThatStock() throws Exception {
        TradeFrameActivity frame = TradeTestSupport.openTradeLink("dfcft://quicktrade?tab_position=0&stock_code=SZ000001");
        assertTrue(waitForText(frame.getWindow().getDecorView(), R.id.buy_sell_name, "平安银行"));
        assertEquals("000001", ((TextView) frame.findViewById(R.id.buy_sell_code)).getText().toString());
    }

    @Test
    public void aWebPageOfTheTradeSiteLoadsWithTheSession() throws Exception {
        TradeFrameActivity frame = TradeTestSupport.openTradeLink(
                "dfcft://quicktrade?tradeflag=webh5&is_trade_shortcut=true&url=%2FAccount%2FModifyPassword");
        final View root = frame.getWindow().getDecorView();
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView web = find(root, WebView.class);
                return web != null && shadowOf(web).getLastLoadedUrl() != null;
            }
        }));
        String url = shadowOf(find(root, WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(HomeConfig2.tradeBaseUrl + "/Account/ModifyPassword?") && url.contains("_sd="));
    }

    @Test
    public void theStockScreensHkConnectLinkOpensTheBuyPageOnTheStock() throws Exception {
        TradeFrameActivity frame = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=ggt&tab_position=0"
                + "&is_trade_shortcut=true&stock_code=HK|00700&stock_name=%E8%85%BE%E8%AE%AF%E6%8E%A7%E8%82%A1");
        assertTrue(waitForText(frame.getWindow().getDecorView(), R.id.stock_code, "00700"));
        assertEquals("00700", ((TextView) frame.findViewById(R.id.stock_code)).getText().toString());
    }

    @Test
    public void theHandOfficeShowsTheAccountItsBankAndTheMenus() throws Exception {
        HomeConfig2.getInstance().requestConfig(); // as the app's start fetches it
        assertTrue(TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TradeConfigManager.getInstance().fetchPocketBusinessQueryInfo() != null;
            }
        }));
        View root = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=onlineBusiness").getWindow().getDecorView();
        assertTrue(waitForText(root, R.id.text_trade_hand_office_bank_name, "工商银行"));
        assertEquals("540012345678", ((TextView) root.findViewById(R.id.text_trade_hand_office_account)).getText().toString());
        assertEquals("您好，张明", ((TextView) root.findViewById(R.id.text_trade_hand_office_top_tip)).getText().toString());
        GridView queries = (GridView) root.findViewById(R.id.hand_office_top_grid_view);
        assertEquals("当日委托", ((TextView) queries.getAdapter().getView(0, null, queries)
                .findViewById(R.id.hand_office_grid_item_name)).getText().toString());
    }

    @Test
    public void theTransferQueryTabOfTheBankLinkListsTheDaysTransfers() throws Exception {
        TradeTestSupport.send(new BankBalanceRequest((short) 402, "0", "0002", "RMB", "1234.00", "", "888888").build());
        View root = TradeTestSupport.openTradeLink("dfcft://quicktrade?tradeflag=yzzz&tab_position=2").getWindow().getDecorView();
        assertTrue(waitForText(root, R.id.bank_balance_list, "1234.00"));
    }

    static boolean waitForText(final View root, final int id, final String text) throws Exception {
        return TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = root.findViewById(id);
                return v != null && TradeTestSupport.texts(v).contains(text);
            }
        });
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
