package com.elveza.android.start;

import android.app.Application;
import android.os.Looper;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.LogUtils;
import com.elveza.library.cache.db.DbCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start's tests share: the app context as the app's start sets it up, the
 * stand-in server the app is pointed at (started before each test, stopped after it), waiting
 * for answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
abstract class StartTestSupport {

    protected StubServer stub;

    @Before
    public void startStub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        LogUtils.init(app);
        DbCache.init(app, 1);
        skin.lib.SkinManager.init(app);
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
    }

    @After
    public void stopStub() {
        stub.stop();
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
