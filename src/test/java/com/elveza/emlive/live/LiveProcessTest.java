/*
 * Fakes the running process list so that this process appears as the app's ":live" process. It
 * then attaches a debuggable EMApplication to the test application's context through reflection
 * and runs its onCreate. The live manager must then report debug mode.
 */
package com.elveza.emlive.live;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.elveza.android.berlin.EMApplication;
import com.elveza.android.berlin.manager.LiveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app started in the live screens' process sets the live manager up (a debug build here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveProcessTest {

    @Test
    public void theLiveProcessInitialisesTheLiveManager() {
        Application base = RuntimeEnvironment.getApplication();
        // The process name is the package name plus ":live", with this process's pid, so the app
        // finds itself in that process.
        ActivityManager.RunningAppProcessInfo live = new ActivityManager.RunningAppProcessInfo(
                base.getPackageName() + ":live", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(live));

        EMApplication app = new EMApplication() {
            @Override
            public boolean isDebuggable() {
                return true;
            }
        };
        // attachBaseContext is protected, hence the reflective call. It must run before onCreate
        // so the app has a base context.
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        app.onCreate();

        assertTrue(LiveManager.getInstance().isDebug());
        // Runs the main-looper work posted during onCreate before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
