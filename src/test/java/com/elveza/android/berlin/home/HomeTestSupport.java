package com.elveza.android.berlin.home;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.modules.launcher.config.ModuleConfig;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.home.config.ConfigCenter;
import com.elveza.passport.PassportConfigManager;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.library.cache.db.DbCache;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The home tests: the stand-in server, pointed at through the app's config, and a wait on the main looper. */
final class HomeTestSupport {

    private static boolean modulesRegistered;
    private static StubServer stub;

    private HomeTestSupport() {
    }

    interface Condition {
        boolean met();
    }

    static StubServer start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DeviceInfo.setDefaultVersion("8.0.0", 8000000);
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        SkinManager.init(RuntimeEnvironment.getApplication());
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        if (!modulesRegistered) {
            // the app registers its modules once per process; the sandbox keeps them across tests
            ModuleConfig.init(RuntimeEnvironment.getApplication());
            modulesRegistered = true;
        }
        // the user has let the app store files and read the phone's state (the base activity asks)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        if (stub == null) {
            // one stand-in for all the home tests: the app's services keep the addresses they were
            // first given, as they do in the app, where the servers do not move
            stub = StubServer.start();
        }
        StubConfig.pointAppAt(stub);
        // the passport addresses are read once; another test class may have pointed them
        // at its own stand-in, stopped since
        Field passport = PassportConfigManager.class.getDeclaredField("instance");
        passport.setAccessible(true);
        passport.set(null, null);
        // no trade account logged in, as at the app's start: a trade test may have left one
        UserInfo.getInstance().loginOutAllFunc();
        return stub;
    }

    /** Loads the app's remote config from the stand-in, as the app's start does; whether it loaded. */
    static boolean loadAppConfig() throws InterruptedException {
        final Boolean[] loaded = new Boolean[1];
        ConfigCenter.getInstance().load();
        ConfigCenter.getInstance().addConfigListener(new ConfigCenter.ConfigListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onLocalConfigLoaded(boolean result) {
            }

            @Override
            public void onCacheConfigLoaded(boolean result) {
            }

            @Override
            public void onConfigChanged(boolean result) {
            }

            @Override
            public void onImageConfigUpdated(boolean result) {
            }

            @Override
            public void onConfigApplied() {
            }

            @Override
            public void onConfigLoaded(boolean result) {
                loaded[0] = result;
            }
        });
        return await(() -> loaded[0] != null) && loaded[0];
    }

    /** The next activity the app started, the system's permission asks skipped; null when none. */
    static Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** The first shown view under root whose text is the text, or null. */
    static View findText(View root, String text) {
        for (TextView view : viewsOf(root, TextView.class)) {
            if (view.isShown() && text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** The views of the type under root, in layout order. */
    static <T> List<T> viewsOf(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Runs the main looper over what is due now (posted work, short delays). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds (or 5 s pass); whether it held. */
    static boolean await(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            idle();
            Thread.sleep(10);
        }
        return true;
    }
}
