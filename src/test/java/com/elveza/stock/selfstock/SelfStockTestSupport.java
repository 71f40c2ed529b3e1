package com.elveza.stock.selfstock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.elveza.account.AccountManager;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.stock.selfstock.manager.SelfStockManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The self-stock groups live on in the manager and its database from one test to the next: a test
 * starts from the signed-out default group, emptied on the device too.
 */
public final class SelfStockTestSupport {

    private SelfStockTestSupport() {
    }

    /** Loads the groups from the device again, and waits until the manager says they are in. */
    public static void load() throws InterruptedException {
        final boolean[] loaded = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        };
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastUtil.registerReceiver(app, receiver, new IntentFilter("INIT_SUCCESS"));
        SelfStockManager.getInstance().initSelfStock();
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        LocalBroadcastUtil.unregisterReceiver(app, receiver);
    }

    /** Signed out, with no stocks in the default group. */
    public static void emptySignedOut() throws InterruptedException {
        AccountManager.setLoginFlag(false);
        SelfStockManager manager = SelfStockManager.getInstance();
        load();
        for (int i = 0; i < 20 && !manager.getSelfStockCodes(true).isEmpty(); i++) {
            for (String code : manager.getSelfStockCodes(true)) {
                manager.removeSelfStock(code, true);
            }
            // the rows leave the database on threads of their own
            Thread.sleep(100);
            load();
        }
    }
}
