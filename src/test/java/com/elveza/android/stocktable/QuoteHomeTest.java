package com.elveza.android.stocktable;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.QuoteHomeUrlHandler;
import com.elveza.android.sdk.net.socket.EmSocketManager;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.stock.R;
import com.elveza.android.util.AppContext;
import com.elveza.library.cache.db.DbCache;
import com.elveza.plugin.PluginCallback;
import com.elveza.plugin.PluginHost;
import com.elveza.stock.bean.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import skin.lib.SkinManager;

import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A quote URL opens its tab of the home screen's quotes, whose indexes come from the quote stand-in; a tap opens the index's page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteHomeTest {

    private StubServer stub;
    private QuoteServer quotes;

    @Before
    public void startServers() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init(RuntimeEnvironment.getApplication());
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        stub = StubServer.start();
        quotes = QuoteServer.start(stub);
        // connections that earlier tests opened to their quote servers go
        EmSocketManager.getInstance().restart(Nature.ServerType.values());
    }

    @After
    public void stopServers() throws Exception {
        quotes.stop();
        stub.stop();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String price(TextView name) {
        return name == null ? null : ((TextView) ((ViewGroup) name.getParent()).findViewById(R.id.index_price)).getText().toString();
    }

    @Test
    public void urlOpensItsTabWhoseIndexesComeFromTheQuoteServerAndOpenTheStock() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.quote_list_container);
        page.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        View bottom = new View(activity);
        bottom.setId(R.id.tab_main_bottom);
        page.addView(bottom, new LinearLayout.LayoutParams(-1, 0));
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();

        final QuoteHomeUrlHandler handler = new QuoteHomeUrlHandler(activity);
        handler.setHost(new PluginHost() {
            @Override
            public void onTabRequested(PluginCallback plugin) {
                Fragment fragment = plugin.getFragment();
                if (!fragment.isAdded()) {
                    activity.getSupportFragmentManager().beginTransaction().add(R.id.quote_list_container, fragment).commitNow();
                }
                plugin.onVisibilityChanged(true);
            }
        });
        assertTrue(handler.canHandleUrl("dfcft://homepage/hq/hq/global"));
        Fragment home = handler.getFragment();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager tabs = (ViewPager) home.getView().findViewById(R.id.vp_container);
        assertEquals(2, tabs.getCurrentItem());
        TextView name = null;
        for (int i = 0; i < 200 && (name == null || !"1009.40".equals(price(name))); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            name = (TextView) findText(home.getView(), "三板成指");
        }
        assertEquals("1009.40", price(name));
        ((View) name.getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elveza.android.activity.StockActivity", next.getComponent().getClassName());
        assertEquals("SZ899001", ((Stock) next.getSerializableExtra("stock")).getStockNum());
    }
}
