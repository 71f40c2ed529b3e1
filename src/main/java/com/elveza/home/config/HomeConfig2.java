package com.elveza.home.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elveza.android.trade.network.JsonHttp;
import com.elveza.android.util.AppContext;
import com.elveza.config.TradeServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The trade configuration: the broker's trade servers by data centre, the trade pages' server
 * and the addresses built on it, and the switches of the trade screens (which devices trade
 * natively, quick login, web login, the help links). It starts from the configured servers
 * ({@link TradeServerConfig}); {@link #requestConfig} fetches the configuration file and keeps it
 * for the next start.
 */
public class HomeConfig2 {

    /** A data centre (code "0000" is the default one) and its servers, one map per server. */
    public static class ServerGroup {
        public String code;
        public List<Map<String, String>> servers = new ArrayList<Map<String, String>>();
    }

    private static final String PREFS = "trade_home_config";
    private static final String KEY_JSON = "config";
    private static HomeConfig2 instance;

    /** The server of the trade pages and of the hybrid pages the current trade server goes with. */
    public static String TRADE_BASE_URL = "";
    public static String HYBRID_BASE_URL = "";
    public static String tradeBaseUrl = "";
    public static String baseUrl = "";
    /** The base of the trade messages' server (the credit home's name for {@link #baseUrl}). */
    public static String tradeServerUrl = "";
    public static String tradeUrl = "";
    public static String tradeDomain = "";
    /** Where the trade menu's icon paths are found (the configuration's; "" for full URLs). */
    public static String ICON_URL_PREFIX = "";
    /** The same prefix, as the HK asset page names it. */
    public static String IMAGE_HOST = ICON_URL_PREFIX;
    /** The broker's id. */
    public static String qsId = "";
    /** How the trade web page takes the back key: 1 native history, else the page's goBack(). */
    public static int backMode = 0;

    /** The trade pages that trade messages open (MessageSkipConfig): the configuration's, else these paths on the trade pages' server. */
    public static String dealRecordUrl = "";
    public static String dealRecordByDateUrl = "";
    public static String subscribeUrl = "";
    public static String mySubscriptionsUrl = "";
    public static String allotmentRecordUrl = "";
    public static String appointmentQueryUrl = "";
    public static String idCardUpdateUrl = "";
    public static String repayUrl = "";
    public static String contractExtensionUrl = "";
    public static String contractCloseOutUrl = "";
    public static String contractCloseUrl = "";
    public static String raiseMaintenanceRatioUrl = "";
    public static String collateralBuyUrl = "";
    public static String collateralSellUrl = "";
    public static String marginBuyUrl = "";
    public static String shortSellUrl = "";
    public static String sellRepayUrl = "";
    public static String buyReturnUrl = "";

    public List<ServerGroup> tradeServerConfigs = new ArrayList<ServerGroup>();
    public String adUrl = "";
    public String assetUrl = "";
    public String webLoginUrl = "";
    public String webTradeUrl = "";
    public String kaihuBaseUrl = "";
    public String forgetPasswordUrl = "";
    public String otherQuestionUrl = "";
    public String voiceCallNumber = "";
    public String serviceTel = "";
    public boolean showWebLogin;
    public boolean showOtherQuestion;
    public boolean quickLoginSupported = true;
    private final List<String> nativeDevices = new ArrayList<String>();
    private final List<String> blockedDevices = new ArrayList<String>();
    private final List<String> creditDevices = new ArrayList<String>();

    /** The configured trade server the configuration was applied with. */
    private String appliedServer;

    public static synchronized HomeConfig2 getInstance() {
        if (instance == null) {
            instance = new HomeConfig2();
        }
        if (!TradeServerConfig.tradeServer.get().equals(instance.appliedServer)) {
            instance.apply(instance.cached());
        }
        return instance;
    }

    public static HomeConfig2 getConfig() {
        return getInstance();
    }

    /** Reads the kept configuration again (the servers may have been configured since). */
    public static void load() {
        HomeConfig2 config = getInstance();
        config.apply(config.cached());
    }

    public static void ensureLoaded() {
        getInstance();
    }

    private JSONObject cached() {
        try {
            return new JSONObject(prefs().getString(KEY_JSON, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Fetches the configuration file in the background, keeps it and applies it. */
    public void requestConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = JsonHttp.get(TradeServerConfig.tradeConfig.get());
                    JSONObject config = new JSONObject(json);
                    prefs().edit().putString(KEY_JSON, json).apply();
                    apply(config);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "trade-config").start();
    }

    /** Takes a configuration; what it leaves out comes from the configured servers. */
    synchronized void apply(JSONObject config) {
        appliedServer = TradeServerConfig.tradeServer.get();
        TradeConfigManager.getInstance().setConfig(config.optJSONObject("menu"));
        String web = TradeServerConfig.tradeWebServer.get();
        tradeBaseUrl = config.optString("tradeBaseUrl", web);
        baseUrl = config.optString("baseUrl", tradeBaseUrl);
        tradeServerUrl = baseUrl;
        tradeUrl = config.optString("tradeUrl", tradeBaseUrl + "/Trade/Index");
        tradeDomain = config.optString("tradeDomain", host(tradeBaseUrl));
        qsId = config.optString("qsId", "");
        backMode = config.optInt("h5BackMode", 0);
        ICON_URL_PREFIX = config.optString("iconUrlPrefix", "");
        IMAGE_HOST = ICON_URL_PREFIX;
        if (TextUtils.isEmpty(TRADE_BASE_URL)) {
            TRADE_BASE_URL = tradeBaseUrl;
            HYBRID_BASE_URL = tradeBaseUrl;
        }
        adUrl = config.optString("adUrl", "");
        assetUrl = config.optString("assetUrl", tradeBaseUrl + "/Assets/Index");
        webLoginUrl = config.optString("webLoginUrl", tradeBaseUrl + "/Login/Index");
        webTradeUrl = config.optString("webTradeUrl", tradeUrl);
        kaihuBaseUrl = config.optString("kaihuBaseUrl", TradeServerConfig.kaihuServer.get());
        forgetPasswordUrl = config.optString("forgetPasswordUrl", tradeBaseUrl + "/Login/ForgetPassword");
        otherQuestionUrl = config.optString("otherQuestionUrl", tradeBaseUrl + "/Help/Index");
        voiceCallNumber = config.optString("voiceCallNumber", "");
        serviceTel = config.optString("serviceTel", voiceCallNumber);
        showWebLogin = config.optBoolean("showWebLogin", false);
        showOtherQuestion = config.optBoolean("showOtherQuestion", false);
        quickLoginSupported = config.optBoolean("quickLogin", true);
        fill(nativeDevices, config.optJSONArray("nativeDevices"), "*");
        fill(blockedDevices, config.optJSONArray("blockedDevices"), null);
        fill(creditDevices, config.optJSONArray("creditDevices"), "*");
        List<ServerGroup> groups = new ArrayList<ServerGroup>();
        JSONArray array = config.optJSONArray("tradeServers");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                ServerGroup group = new ServerGroup();
                group.code = o.optString("code", "0000");
                JSONArray servers = o.optJSONArray("servers");
                for (int j = 0; servers != null && j < servers.length(); j++) {
                    JSONObject s = servers.optJSONObject(j);
                    Map<String, String> server = new HashMap<String, String>();
                    server.put("tradeserver-" + (j + 1), s.optString("trade"));
                    server.put("h5server-" + (j + 1), s.optString("h5", tradeBaseUrl));
                    server.put("hybirdserver-" + (j + 1), s.optString("hybrid", tradeBaseUrl));
                    group.servers.add(server);
                }
                groups.add(group);
            }
        }
        if (groups.isEmpty()) {
            ServerGroup group = new ServerGroup();
            group.code = "0000";
            Map<String, String> server = new HashMap<String, String>();
            server.put("tradeserver-1", TradeServerConfig.tradeServer.get());
            server.put("h5server-1", tradeBaseUrl);
            server.put("hybirdserver-1", tradeBaseUrl);
            group.servers.add(server);
            groups.add(group);
        }
        tradeServerConfigs = groups;
        applyMessagePages(config);
    }

    private void applyMessagePages(JSONObject config) {
        dealRecordUrl = config.optString("dealRecordUrl", tradeBaseUrl + "/Query/TodayDeal");
        dealRecordByDateUrl = config.optString("dealRecordByDateUrl", tradeBaseUrl + "/Query/HistoryDeal");
        subscribeUrl = config.optString("subscribeUrl", tradeBaseUrl + "/Ipo/Subscribe");
        mySubscriptionsUrl = config.optString("mySubscriptionsUrl", tradeBaseUrl + "/Ipo/MySubscriptions");
        allotmentRecordUrl = config.optString("allotmentRecordUrl", tradeBaseUrl + "/Ipo/Allotment");
        appointmentQueryUrl = config.optString("appointmentQueryUrl", tradeBaseUrl + "/Ipo/Appointment");
        idCardUpdateUrl = config.optString("idCardUpdateUrl", tradeBaseUrl + "/Account/IdCard");
        repayUrl = config.optString("repayUrl", tradeBaseUrl + "/Credit/Repay");
        contractExtensionUrl = config.optString("contractExtensionUrl", tradeBaseUrl + "/Credit/ContractExtension");
        contractCloseOutUrl = config.optString("contractCloseOutUrl", tradeBaseUrl + "/Credit/ContractCloseOut");
        contractCloseUrl = config.optString("contractCloseUrl", tradeBaseUrl + "/Credit/ContractClose");
        raiseMaintenanceRatioUrl = config.optString("raiseMaintenanceRatioUrl", tradeBaseUrl + "/Credit/MaintenanceRatio");
        collateralBuyUrl = config.optString("collateralBuyUrl", tradeBaseUrl + "/Credit/CollateralBuy");
        collateralSellUrl = config.optString("collateralSellUrl", tradeBaseUrl + "/Credit/CollateralSell");
        marginBuyUrl = config.optString("marginBuyUrl", tradeBaseUrl + "/Credit/MarginBuy");
        shortSellUrl = config.optString("shortSellUrl", tradeBaseUrl + "/Credit/ShortSell");
        sellRepayUrl = config.optString("sellRepayUrl", tradeBaseUrl + "/Credit/SellRepay");
        buyReturnUrl = config.optString("buyReturnUrl", tradeBaseUrl + "/Credit/BuyReturn");
    }

    private static void fill(List<String> into, JSONArray from, String fallback) {
        into.clear();
        if (from == null) {
            if (fallback != null) {
                into.add(fallback);
            }
            return;
        }
        for (int i = 0; i < from.length(); i++) {
            into.add(from.optString(i));
        }
    }

    private synchronized boolean listed(List<String> list, String key) {
        return list.contains("*") || (key != null && list.contains(key));
    }

    /** Whether the configuration names this device (encoded id), or names all devices. */
    public boolean contains(String key) {
        return listed(nativeDevices, key);
    }

    /** Whether this device trades in the app's own screens rather than the trade pages. */
    public boolean isNativeByKey(String key) {
        return listed(nativeDevices, key);
    }

    public boolean isNativeTradeDevice(String key) {
        return isNativeByKey(key);
    }

    public boolean isNativeTradeEnabled(String key) {
        return isNativeByKey(key);
    }

    public boolean isAccountBound(String key) {
        return isNativeByKey(key);
    }

    public boolean isNewVersion(String key) {
        return isNativeByKey(key);
    }

    /** Whether this device may connect to the trade servers. */
    public synchronized boolean isDeviceAllowed(String key) {
        return !blockedDevices.contains(key);
    }

    /** Whether credit (margin) trading is open on this device (encoded id). */
    public boolean isCreditEnabled(String key) {
        return listed(creditDevices, key);
    }

    public boolean isQuickLoginSupported() {
        return quickLoginSupported;
    }

    public boolean isQuickLoginEnabled() {
        return isQuickLoginSupported();
    }

    /** A page of the trade pages' server, by its path. */
    public String getUrl(String path) {
        return tradeBaseUrl + path;
    }

    /** A page of the trade pages' server, by its path (as the credit pages name it). */
    public String buildUrl(String path) {
        return getUrl(path);
    }

    /** A trade page's address: a path goes on the current trade pages' server. */
    public String processUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("/")) {
            return (TextUtils.isEmpty(TRADE_BASE_URL) ? tradeBaseUrl : TRADE_BASE_URL) + url;
        }
        return url;
    }

    public String formatUrl(String url) {
        return processUrl(url);
    }

    private static String host(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }
}
