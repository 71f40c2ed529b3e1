package com.elveza.push;

import android.content.Context;

import com.elveza.account.AccountManager;
import com.elveza.account.bean.User;
import com.elveza.android.push.PushManager;
import com.elveza.android.push.bean.PushMessage;
import com.elveza.android.push.util.PushUtils;
import com.elveza.android.util.AppContext;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Starts push for the app's user: the signed-in passport user's bound phone, or the device.
 */
public final class PushClient {

    private PushClient() {
    }

    /** Before push starts: a Xiaomi registration left from a time the channel was on is dropped. */
    public static void prepare() {
        Context context = AppContext.getContext();
        if (!PushUtils.isXiaomiPush(context)) {
            MiPushClient.unregisterPush(context);
        }
    }

    public static void start(Context context) {
        PushManager.startPush(context, toPushUser(AccountManager.currentUser));
    }

    public static PushMessage toPushUser(User user) {
        if (user == null || !AccountManager.isLoggedIn()) {
            return new PushMessage("", null, null);
        }
        return new PushMessage(user.getUID(), user.bindPhoneState() ? user.getuMobPhone() : null, user.getPI());
    }
}
