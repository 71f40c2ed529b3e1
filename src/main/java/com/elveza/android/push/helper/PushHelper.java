package com.elveza.android.push.helper;

import android.content.Context;

import com.elveza.android.push.PushManager;

/**
 * Sets the push service up for a screen that shows pushed messages.
 */
public class PushHelper {

    public static void init(Context context) {
        PushManager.setupPushSdk(context, "", "");
    }
}
