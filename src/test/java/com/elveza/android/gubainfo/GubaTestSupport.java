package com.elveza.android.gubainfo;

import android.os.Looper;

import com.elveza.account.AccountManager;
import com.elveza.android.modules.launcher.config.ModuleConfig;
import com.elveza.android.util.AppContext;
import com.elveza.home.config.ConfigCenter;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.library.cache.db.DbCache;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubConfig;
import skin.lib.SkinManager;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The forum tests' stand-in server, pointed at through the app's config, and a wait on the main looper. */
final class GubaTestSupport {

    private static boolean modulesRegistered;

    private GubaTestSupport() {
    }

    /** Registers the app's modules (ModuleConfig), as the app does once per process; the sandbox keeps them across tests. */
    static void registerModules() {
        if (!modulesRegistered) {
            ModuleConfig.init(RuntimeEnvironment.getApplication());
            modulesRegistered = true;
        }
    }

    interface Condition {
        boolean met();
    }

    static StubServer start(String uid) throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init(RuntimeEnvironment.getApplication());
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        StubServer stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        AccountManager.AccountInfo.setUID(uid);
        return stub;
    }

    /** Signs the user in (id, nickname, passport token) as the forum's writing screens check it. */
    static void signIn(String uid, String nickname) {
        AccountManager.setLoginFlag(true);
        AccountManager.currentUser.setUID(uid);
        AccountManager.currentUser.setNickName(nickname);
        AccountManager.currentUser.setPI("pi-" + uid);
    }

    /** Fetches the app's config from the stand-in (as at start-up) and hands it to its readers; whether it came. */
    static boolean loadConfig() throws InterruptedException {
        final boolean[] loaded = new boolean[2];
        // Loading first: a listener added while no load runs is told the last load's result at once.
        ConfigCenter.getInstance().load();
        ConfigCenter.getInstance().addConfigListener(new ConfigCenter.ConfigListener() {
            public void onRequestStart() {
            }

            public void onLocalConfigLoaded(boolean result) {
            }

            public void onCacheConfigLoaded(boolean result) {
            }

            public void onConfigChanged(boolean result) {
            }

            public void onImageConfigUpdated(boolean result) {
            }

            public void onConfigApplied() {
                RemoteConfigManager.getInstance().refresh();
            }

            public void onConfigLoaded(boolean result) {
                loaded[0] = true;
                loaded[1] = result;
            }
        });
        return await(() -> loaded[0]) && loaded[1];
    }

    /** Runs the main looper until the condition holds (or 5 s pass); whether it held. */
    static boolean await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.met()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
