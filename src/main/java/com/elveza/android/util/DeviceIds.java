package com.elveza.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elveza.android.util.device.DeviceIdProvider;

/**
 * Device identifiers sent to the quote servers.
 */
public final class DeviceIds {

    private DeviceIds() {
    }

    public static String getDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    /** The operator's MCC+MNC (empty when there is none), then '$' and the device id. */
    public static String getDeviceIdentifier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return (operator == null ? "" : operator) + "$" + getDeviceId(context);
    }
}
