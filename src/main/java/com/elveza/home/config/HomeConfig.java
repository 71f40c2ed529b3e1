package com.elveza.home.config;

import android.text.TextUtils;

import com.elveza.config.AllAppConfig;

import org.json.JSONObject;

/**
 * The home page's switches and entries from the app's common config (a JSON object):
 * "tradeTab" ("0" hides the trade tab) and "listMenuEntryUrl" (the account-opening entry).
 * Read once and kept until released.
 */
public class HomeConfig {

    private static HomeConfig instance;

    private final JSONObject config;

    private HomeConfig(JSONObject config) {
        this.config = config;
    }

    public static synchronized HomeConfig getInstance() {
        if (instance == null) {
            JSONObject config = null;
            String text = AllAppConfig.commonConfig.get();
            if (!TextUtils.isEmpty(text)) {
                try {
                    config = new JSONObject(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            instance = new HomeConfig(config == null ? new JSONObject() : config);
        }
        return instance;
    }

    /** Forgets what was read, so the next use reads the config again. */
    public static synchronized void release() {
        instance = null;
    }

    public boolean isTradeTabEnabled() {
        return !"0".equals(config.optString("tradeTab", "1"));
    }

    public String fetchListMenuEntryUrl() {
        return config.optString("listMenuEntryUrl", "");
    }
}
