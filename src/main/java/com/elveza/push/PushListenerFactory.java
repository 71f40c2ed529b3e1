package com.elveza.push;

import com.elveza.account.bean.User;
import com.elveza.android.push.bean.PushMessage;

/** What the push service is started with for a user (the user as the push server knows it). */
public final class PushListenerFactory {

    private PushListenerFactory() {
    }

    public static PushMessage create(User user) {
        return PushClient.toPushUser(user);
    }
}
