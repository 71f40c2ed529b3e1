package com.elveza.android.porfolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.modules.launcher.config.ModuleConfig;
import com.elveza.android.util.AppContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import skin.lib.SkinManager;
import stubserver.StubConfig;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The portfolio tests: the app's modules, the stand-in server pointed at through the app's config, the signed-in user. */
final class PortfolioTestSupport {

    static final String ME = "7001000000000001";

    private static boolean modulesRegistered;

    private PortfolioTestSupport() {
    }

    interface Condition {
        boolean met();
    }

    static StubServer start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init(RuntimeEnvironment.getApplication());
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        if (!modulesRegistered) {
            ModuleConfig.init(RuntimeEnvironment.getApplication());
            modulesRegistered = true;
        }
        // the user has let the app store files and read the phone's state (the base activity asks)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        StubServer stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        return stub;
    }

    static void signIn(String uid) {
        AccountManager.currentUser.setUID(uid);
        AccountManager.setLoginFlag(true);
    }

    static void signOut() {
        AccountManager.setLoginFlag(false);
        AccountManager.currentUser.setUID("");
    }

    /** The activity that the app started last, created and shown. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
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

    /** The first shown text view under the root whose text is the text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under the root, or null. */
    static View viewOf(View root, Class<? extends View> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of a list, without its headers and footers. */
    static int rows(android.widget.ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
