package com.elveza.android.gubainfo;

import android.os.Looper;

import com.elveza.account.AccountManager;
import com.elveza.android.util.AppContext;
import com.elveza.library.cache.db.DbCache;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The forum tests' stand-in server, pointed at through the app's config, and a wait on the main looper. */
final class GubaTestSupport {

    private GubaTestSupport() {
    }

    interface Condition {
        boolean met();
    }

    static StubServer start(String uid) throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        StubServer stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        AccountManager.AccountInfo.setUID(uid);
        return stub;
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
