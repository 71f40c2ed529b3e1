package com.elveza.android.berlin.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elveza.account.AccountManager;
import com.elveza.android.util.RealNameAuthHelper;

/**
 * Opens live rooms: the live screen for a channel, with the passport tokens and real-name state of
 * the signed-in user (a live or an on-demand channel alike; the screen plays what the channel holds).
 */
public final class LiveManager {

    static final String LIVE_ACTIVITY = "com.elveza.emlive.live.view.activity.LiveActivity";
    private static final LiveManager INSTANCE = new LiveManager();
    private boolean debug;

    private LiveManager() {
    }

    public static LiveManager getInstance() {
        return INSTANCE;
    }

    /** Set-up of the live process. */
    public void init(Application application, boolean debuggable) {
        debug = debuggable;
    }

    public boolean isDebug() {
        return debug;
    }

    public void openLiveChannel(Context context, int channelId) {
        context.startActivity(channelIntent(context, channelId, 0));
    }

    public void openVodChannel(Context context, int channelId) {
        context.startActivity(channelIntent(context, channelId, 1));
    }

    private static Intent channelIntent(Context context, int channelId, int from) {
        return putAccount(new Intent().setClassName(context, LIVE_ACTIVITY)
                .putExtra("channelId", channelId)
                .putExtra("from", from)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The signed-in user's extras as the live screen reads them (also the answer to its sign-in request). */
    public static Intent putAccount(Intent intent) {
        if (AccountManager.isLoggedIn()) {
            intent.putExtra("EMCToken", AccountManager.currentUser.getCToken())
                    .putExtra("EMUToken", AccountManager.currentUser.getUToken())
                    .putExtra("EMUId", AccountManager.currentUser.getUID())
                    .putExtra("EMRealNameCertificated", RealNameAuthHelper.isRealNameUser());
        }
        return intent;
    }
}
