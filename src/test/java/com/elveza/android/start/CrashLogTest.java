/*
 * Checks that CrashHandler, once registered, writes one crash log for an uncaught exception on a
 * worker thread and also passes the exception on to the default handler installed before it. The
 * test installs a recording default handler, registers, takes a snapshot of the crash directory,
 * lets a thread throw, and compares the directory against the snapshot. The default handler in
 * place before the test is captured when the test instance is created and restored after each
 * test.
 */
package com.elveza.android.start;

import android.app.Application;

import com.elveza.android.thirdmarket.crash.CrashHandler;
import com.elveza.android.thirdmarket.crash.CrashLogDirs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashLogTest {

    /**
     * Captured when JUnit creates the test instance, before the test body swaps in its own default
     * handler.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void aThreadThatThrowsLeavesACrashLogAndReachesTheHandlerBefore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.set(e);
            }
        });
        // a screen registers, as BaseActivity does on creation
        CrashHandler.getInstance().register(app);
        CrashLogDirs dirs = new CrashLogDirs();
        dirs.createAppDirs(app);
        File crashDir = new File(dirs.getCrashDir());
        // Names already present are remembered, since earlier runs may have left logs; list()
        // returns null when the directory is missing, hence the empty array.
        java.util.List<String> before = java.util.Arrays.asList(crashDir.list() == null ? new String[0] : crashDir.list());

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("quote table broken");
            }
        }, "crashing-worker");
        worker.start();
        // The uncaught handler runs on the dying worker before it ends, so once join returns its
        // log and hand-on are done.
        worker.join();

        assertNotNull(handedOn.get());
        java.util.List<File> written = new java.util.ArrayList<>();
        for (File f : crashDir.listFiles()) {
            if (!before.contains(f.getName())) {
                written.add(f);
            }
        }
        // Exactly one new file shows one log written for the single crash.
        assertEquals(1, written.size());
        String log = new String(Files.readAllBytes(written.get(0).toPath()), StandardCharsets.UTF_8);
        // The log names the thread and the exception class with its message.
        assertTrue(log.contains("thread: crashing-worker"));
        assertTrue(log.contains("IllegalStateException: quote table broken"));
    }
}
