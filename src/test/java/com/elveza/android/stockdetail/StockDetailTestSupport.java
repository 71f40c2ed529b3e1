package com.elveza.android.stockdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.modules.launcher.config.ModuleConfig;
import com.elveza.android.util.AppContext;
import com.elveza.library.cache.db.DbCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import skin.lib.SkinManager;

import stubserver.StubConfig;
import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stock screens' tests: the HTTP and quote stand-ins with the app pointed at them and its
 * modules registered, the screens opened (finished at the end, which ends their requests), a wait
 * on the main looper, and a look for a text on a screen.
 */
public final class StockDetailTestSupport {

    private static boolean modulesRegistered;

    private final StubServer stub;
    private final QuoteServer quotes;
    private final List<Activity> opened = new ArrayList<>();

    private StockDetailTestSupport(StubServer stub, QuoteServer quotes) {
        this.stub = stub;
        this.quotes = quotes;
    }

    public static StockDetailTestSupport start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // as the app's LauncherApplication does: the news pages keep their lists there
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        SkinManager.init(RuntimeEnvironment.getApplication());
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        if (!modulesRegistered) {
            // the app registers its modules once per process; the sandbox keeps them across tests
            ModuleConfig.init(RuntimeEnvironment.getApplication());
            modulesRegistered = true;
        }
        StubServer stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        return new StockDetailTestSupport(stub, QuoteServer.start(stub));
    }

    /** Opens the screen as the system would; stop() finishes it, which ends its requests. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = (intent == null ? Robolectric.buildActivity(screen) : Robolectric.buildActivity(screen, intent)).setup().get();
        opened.add(activity);
        return activity;
    }

    public void stop() throws Exception {
        for (Activity activity : opened) {
            activity.finish();
        }
        quotes.stop();
        stub.stop();
    }

    /** Runs the main looper until the condition holds, for up to 10 s; whether it held. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Whether a text view under the root shows the text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
