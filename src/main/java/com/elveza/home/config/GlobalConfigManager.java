package com.elveza.home.config;

import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.http.HttpText;
import com.elveza.android.util.log.Logger;
import com.elveza.config.AllAppConfig;
import com.elveza.config.base.ConfigurableItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;

/**
 * The server's defaults for the app's config items: a JSON object from item name to value
 * (AllAppConfig.globalConfigUrl). Each value becomes its item's default (kept for the next
 * start); an item the user set on the config page keeps that setting.
 */
public final class GlobalConfigManager {

    private static final String TAG = "GlobalConfigManager";
    private static final GlobalConfigManager INSTANCE = new GlobalConfigManager();

    private GlobalConfigManager() {
    }

    public static GlobalConfigManager getInstance() {
        return INSTANCE;
    }

    /** Fetches the defaults in the background and applies them. */
    public void requestConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = HttpText.get(AllAppConfig.globalConfigUrl.get());
                if (json != null) {
                    apply(json);
                }
            }
        }, "global-config").start();
    }

    /** Applies the defaults; returns how many items took a new value. */
    @SuppressWarnings("unchecked")
    public int apply(String json) {
        int applied = 0;
        try {
            JSONObject values = new JSONObject(json);
            for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                String name = names.next();
                ConfigurableItem item = ConfigurableItem.sItemMap.get(name);
                if (item == null) {
                    continue;
                }
                Object value = values.get(name);
                Type type = ((ParameterizedType) item.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                Serializable parsed = type == String.class ? String.valueOf(value)
                        : (Serializable) JsonUtil.fromJson(value.toString(), type);
                if (parsed != null) {
                    item.update(parsed);
                    applied++;
                }
            }
        } catch (JSONException | RuntimeException e) {
            Logger.w(TAG, "global config unreadable: " + e);
        }
        return applied;
    }
}
