package com.elveza.service.hk.trade.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the HK/US trade keeps on the device: the fund accounts used (the last first), when the
 * real-time HK quotes were granted, and whether the upgrade guide was seen.
 */
public class HkTradeLocalManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hk_trade_local", Context.MODE_PRIVATE);
    }

    private static List<String> accounts(Context context) {
        String saved = prefs(context).getString("accounts", "");
        return saved.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(saved.split(",")));
    }

    /** Records a fund account as the last used. */
    public static void saveFundNumber(Context context, String name, String fundId) {
        if (TextUtils.isEmpty(fundId)) {
            return;
        }
        List<String> list = accounts(context);
        list.remove(fundId);
        list.add(0, fundId);
        prefs(context).edit().putString("accounts", TextUtils.join(",", list)).apply();
    }

    public static void deleteFundNumber(Context context, String fundId) {
        List<String> list = accounts(context);
        list.remove(fundId);
        prefs(context).edit().putString("accounts", TextUtils.join(",", list)).apply();
    }

    public static String[] getTradeFuncNumberArray(Context context) {
        List<String> list = accounts(context);
        return list.toArray(new String[list.size()]);
    }

    /** The last used fund account, or null. */
    public static String getTradeFuncNumber(Context context) {
        List<String> list = accounts(context);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Notes now as the time real-time HK quotes were granted. */
    public static void saveAccountTime(Context context) {
        prefs(context).edit().putLong("account_time", System.currentTimeMillis()).apply();
    }

    public static long getAccountTime(Context context) {
        return prefs(context).getLong("account_time", 0L);
    }

    public static boolean isUpgradeGuidePageShow(Context context) {
        return prefs(context).getBoolean("upgrade_guide", false);
    }

    public static void setUpgradeGuidePageShow(Context context) {
        prefs(context).edit().putBoolean("upgrade_guide", true).apply();
    }
}
