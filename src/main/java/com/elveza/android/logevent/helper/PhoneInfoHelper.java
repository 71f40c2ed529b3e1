package com.elveza.android.logevent.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elveza.android.util.DeviceIds;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.NetworkUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** The phone's details that the app reports and shows: ids, network and system. */
public final class PhoneInfoHelper {

    private PhoneInfoHelper() {
    }

    public static String getDeviceId(Context context) {
        return DeviceIds.getDeviceId(context);
    }

    /** The device's IMEI is not read (it needs a phone permission): the app's device id stands in. */
    public static String getImei(Context context) {
        return DeviceIds.getDeviceId(context);
    }

    public static String getMacAddress(Context context) {
        return DeviceInfoUtil.getMacAddress();
    }

    public static String getNetworkType(Context context) {
        return NetworkUtil.getActiveNetworkTypeName(context);
    }

    /** The app key in the manifest's meta-data "APP_KEY", or "". */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("APP_KEY") != null) {
                return String.valueOf(info.metaData.get("APP_KEY"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Said after "press again to exit": the app's name. */
    public static String getExitHintSuffix(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The details the about page lists, in order. */
    public static Map<String, String> getInfoMap(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("版本", DeviceInfo.getVersionName());
        map.put("渠道", DeviceInfo.getChannelId());
        map.put("设备", Build.MANUFACTURER + " " + Build.MODEL);
        map.put("系统", "Android " + Build.VERSION.RELEASE);
        map.put("网络", getNetworkType(context));
        map.put("设备号", getDeviceId(context));
        return map;
    }
}
