package com.elveza.android.push.util;

import android.content.Context;

import com.elveza.android.util.NetworkUtil;

/**
 * Rules of the push channel: which phone numbers register a push account, and when the
 * registration may be reported.
 */
public final class PushChannel {

    private PushChannel() {
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isValid(String phoneNum) {
        return phoneNum != null && phoneNum.matches("1\\d{10}");
    }

    /** Reporting needs a network. */
    public static boolean canReport(Context context) {
        return NetworkUtil.isConnected(context);
    }
}
