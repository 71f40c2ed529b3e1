package com.elveza.android.push.helper;

import android.content.Context;

import com.elveza.android.message.MessageCountManager;
import com.elveza.android.push.PushManager;

/**
 * Sets the push service up for a screen that shows pushed messages.
 */
public class PushHelper {

    public static void init(Context context) {
        PushManager.setupPushSdk(context, "", "");
    }

    /** The pushed messages of the self-selected stocks are seen: their unread counts go back to 0. */
    public static void reset(Context context) {
        for (String type : new String[]{"price_alert", "report", "notice"}) {
            MessageCountManager.setCount(type, 0);
        }
    }
}
