package com.elveza.android.berlin.h5.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.h5.base.IH5IntegralManager;
import com.elveza.android.util.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The points the user earns today, one for each action (reading a news item, adding a stock,
 * sharing); an action on an item (a news id) counts once a day. Kept on the device, by day.
 */
public final class H5IntegralHelper implements IH5IntegralManager {

    private static final String PREFS = "h5_integral";
    private static final H5IntegralHelper INSTANCE = new H5IntegralHelper();

    private H5IntegralHelper() {
    }

    public static H5IntegralHelper getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    @Override
    public synchronized void addIntegral(TYPE type) {
        String key = today() + "_" + type.name();
        SharedPreferences p = prefs();
        SharedPreferences.Editor editor = p.edit();
        if (!today().equals(p.getString("day", null))) {
            // a new day: the earlier days' counts go
            editor.clear().putString("day", today());
        }
        editor.putInt(key, p.getInt(key, 0) + 1).apply();
    }

    @Override
    public synchronized void addIntegral(TYPE type, String code) {
        if (code == null || code.isEmpty()) {
            addIntegral(type);
            return;
        }
        String itemsKey = today() + "_" + type.name() + "_items";
        Set<String> items = new HashSet<>(prefs().getStringSet(itemsKey, new HashSet<String>()));
        if (items.add(code)) {
            addIntegral(type);
            prefs().edit().putStringSet(itemsKey, items).apply();
        }
    }

    /** The points earned today for the action. */
    public synchronized int getIntegral(TYPE type) {
        return prefs().getInt(today() + "_" + type.name(), 0);
    }
}
