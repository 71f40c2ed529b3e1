package com.elveza.emlive.live;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.modules.launcher.config.ModuleConfig;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DeviceInfo;
import com.elveza.emlive.sdk.account.AccountSession;
import com.elveza.library.cache.db.DbCache;
import com.elveza.passport.PassportConfigManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import skin.lib.SkinManager;
import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the live tests share: the app's modules and the stand-in server (started before each
 * test), opening a room the way the app does (its dfcft://emlive/channel link), following the
 * screens it starts, and waiting for answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public abstract class LiveTestSupport {

    private static boolean modulesRegistered;
    protected StubServer stub;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startLive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DeviceInfo.setDefaultVersion("8.0.0", 8000000);
        DbCache.init(app, 1);
        SkinManager.init(app);
        ModuleRouter.init(app);
        if (!modulesRegistered) {
            ModuleConfig.init(app);
            modulesRegistered = true;
        }
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        // the passport's addresses are read once: an earlier test may have read them on its stand-in, stopped since
        Field passport = PassportConfigManager.class.getDeclaredField("instance");
        passport.setAccessible(true);
        passport.set(null, null);
    }

    @After
    public void stopLive() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        stub.stop();
        AccountManager.setLoginFlag(false);
        // the signed-in ids stay in the static user otherwise (a later home test asked as user 9001)
        AccountManager.currentUser.clear();
        AccountSession.logout();
    }

    /** Signs the app's user in as the passport does (its UToken is the MD5 of its CToken). */
    protected static void signIn(String uid, String cToken) {
        AccountManager.setLoginFlag(true);
        AccountManager.currentUser.setUID(uid);
        AccountManager.currentUser.setCToken(cToken);
        AccountManager.currentUser.setUToken(md5(cToken));
    }

    private static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new java.math.BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks the live stand-in as another client would (a path and query under its address); its answer. */
    protected String live(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(stub.baseUrl() + "/zhibo.quotes.example/" + pathAndQuery).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Signs another user in to the live stand-in by a passport token, as a second client; their live account. */
    protected JsonObject otherUser(String cToken) throws Exception {
        return JsonParser.parseString(live("account/autologin?ctoken=" + cToken + "&utoken=" + md5(cToken)))
                .getAsJsonObject().getAsJsonObject("data");
    }

    /** Opens the channel by the app's link and returns the live room it starts. */
    protected Activity openChannel(int channelId, String type) throws Exception {
        CustomURL.handle("dfcft://emlive/channel?channel_id=" + channelId + "&channel_type=" + type);
        return follow();
    }

    /** Starts, as Android would, the activity that the app asked for last. */
    protected Activity follow() {
        return start(asked());
    }

    /** The activity that the app asked for last. */
    protected static Intent asked() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    /** An action goes to the activity that the manifest names for it; the intent is kept as it was asked for. */
    protected Activity start(Intent intent) {
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent)).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result of the finished screen, started by the intent, to the screen that asked for it, as Android does. */
    protected static void returnResult(Activity asker, Intent asked, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(asker).receiveResult(asked, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Runs the main looper until the condition holds (at most 10 s); returns whether it did. */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return condition.call();
    }

    /** Whether a shown text under root contains the text. */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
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

    /** Clicks the first view under root whose text is the text; whether it took the click. */
    protected static boolean clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean awaitText(final Activity activity, final String text) throws Exception {
        return await(() -> shows(activity.getWindow().getDecorView(), text));
    }
}
