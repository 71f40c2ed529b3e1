package com.elveza.android.stocktable;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.sdk.net.socket.EmSocketManager;
import com.elveza.android.sdk.net.socket.protocol.nature.Nature;
import com.elveza.android.stock.R;
import com.elveza.android.util.AppContext;
import com.elveza.library.cache.db.DbCache;
import com.elveza.plugin.BasePlugin;
import com.elveza.plugin.PluginCallback;
import com.elveza.plugin.PluginHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import skin.lib.SkinManager;

import static org.robolectric.Shadows.shadowOf;

/** The home screen's part for the quote tabs: a page that shows a tab plugin's fragment above the tab bar. */
final class QuoteTestSupport {

    private QuoteTestSupport() {
    }

    /** What the app sets up at start, and no quote connections of earlier tests. */
    static void initApp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init(RuntimeEnvironment.getApplication());
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        EmSocketManager.getInstance().restart(Nature.ServerType.values());
    }

    /** An activity with the home screen's page: a container above the tab bar. */
    static FragmentActivity page() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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
        return activity;
    }

    /** The page shows the plugin's fragment when the plugin asks for its tab. */
    static void host(final FragmentActivity activity, BasePlugin plugin) {
        plugin.setHost(new PluginHost() {
            @Override
            public void onTabRequested(PluginCallback tab) {
                Fragment fragment = tab.getFragment();
                if (!fragment.isAdded()) {
                    activity.getSupportFragmentManager().beginTransaction().add(R.id.quote_list_container, fragment).commitNow();
                }
                tab.onVisibilityChanged(true);
            }
        });
    }

    static View findText(View view, String text) {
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

    /** Runs the main looper until actual gives expected, for at most about 14 s; returns what it gives then. */
    static <T> T idleUntil(T expected, Supplier<T> actual) throws InterruptedException {
        for (int i = 0; i < 200 && !expected.equals(actual.get()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return actual.get();
    }
}
