package com.elveza.android.start;

import android.os.Looper;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.LogUtils;
import com.elveza.library.cache.db.DbCache;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the start part's tests share: the app context, the stand-in server, waiting for answers. */
final class StartTestSupport {

    private StartTestSupport() {
    }

    static StubServer start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        LogUtils.init(RuntimeEnvironment.getApplication());
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        StubServer stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        return stub;
    }

    /** Runs the main looper until the condition holds (at most 5 s); returns whether it did. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return condition.call();
    }
}
