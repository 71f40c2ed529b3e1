package com.elveza.android.push.account;

import android.content.Context;

/**
 * The push account under the name the app's start uses; see
 * {@link com.elveza.android.push.util.PushAccountUtils}.
 */
public class PushAccountUtils extends com.elveza.android.push.util.PushAccountUtils {

    public static String getAccount(Context context) {
        return getPushAccount(context);
    }
}
