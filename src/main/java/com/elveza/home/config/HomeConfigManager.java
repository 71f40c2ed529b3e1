package com.elveza.home.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.LogHelper;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.config.HomeConfig;
import com.elveza.home.bean.FunctionConfigure;
import com.elveza.home.bean.HomeModuleData;
import com.elveza.home.bean.HomePlateData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The home page's configuration (the home config service's JSON, kept between starts): the
 * plates of modules, the trade module, the function icons and the addresses of the message and
 * trade configs. A fetched config replaces the kept one.
 */
public class HomeConfigManager {

    private static final String PREFS = "home_config";

    /** The JSON as the service gives it. */
    static class Config {
        List<HomePlateData> plates;
        /** Its items are text links. */
        HomeModuleData<com.elveza.home.model.FunctionItem> trade;
        FunctionConfigure function;
        String messageServerUrl;
        String tradeConfigUrl;
    }

    private static volatile HomeConfigManager instance;

    public String messageServerUrl;
    private final List<HomePlateData> plateDataList = new ArrayList<>();
    private HomeModuleData tradeModuleData;
    private FunctionConfigure functionConfigure;
    private String tradeConfigUrl;
    private String configValue;

    private HomeConfigManager() {
        apply(prefs().getString("config", null));
    }

    public static HomeConfigManager getInstance() {
        if (instance == null) {
            synchronized (HomeConfigManager.class) {
                if (instance == null) {
                    instance = new HomeConfigManager();
                }
            }
        }
        return instance;
    }

    /** Reads the kept config and fetches the current one (the splash screen's loading thread). */
    public static void load() {
        getInstance().requestConfig();
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Fetches the config in the background; a readable one is kept and applied. */
    public void requestConfig() {
        String url = NumberFormatUtil.formatUrl(HomeConfig.homeModuleUrl.get());
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.info("HomeConfigManager", "home config not fetched: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                if (response.body() != null) response.body().close();
                if (apply(json)) {
                    prefs().edit().putString("config", json).apply();
                }
            }
        });
    }

    /** Reads the config; false (and nothing changed) when it does not parse. */
    private synchronized boolean apply(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        Config config;
        try {
            config = JsonUtil.fromJson(json, Config.class);
        } catch (RuntimeException e) {
            LogHelper.info("HomeConfigManager", "home config unreadable: " + e.getMessage());
            return false;
        }
        if (config == null) {
            return false;
        }
        synchronized (plateDataList) {
            plateDataList.clear();
            if (config.plates != null) {
                plateDataList.addAll(config.plates);
            }
        }
        tradeModuleData = config.trade;
        functionConfigure = config.function;
        messageServerUrl = config.messageServerUrl;
        tradeConfigUrl = config.tradeConfigUrl;
        configValue = json;
        return true;
    }

    /** The plates of modules; the list is locked while it changes. */
    public List<HomePlateData> getPlateDataList() {
        return plateDataList;
    }

    public HomeModuleData getTradeModuleData() {
        return tradeModuleData;
    }

    public FunctionConfigure getFunctionConfigure() {
        return functionConfigure;
    }

    public String getTradeConfigUrl() {
        return tradeConfigUrl;
    }

    /** The config as the service gave it, or null. */
    public String getConfigValue() {
        return configValue;
    }
}
