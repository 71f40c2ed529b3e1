/*
 * Holds the minute-chart settings and one sub-chart indicator config per kind of stock, and saves
 * them to and reads them from one JSON text. Stocks are sorted into the kinds hs, hk, us and
 * other. Each kind's QuotaConfigData is made the first time it is asked for, with the A-share list
 * or the other-market list, and kept in insertion order for toJson to write under "quotas".
 * fromJson rebuilds each saved kind from its defaults and lets readJson lay the saved choices over
 * them.
 */
package com.elveza.android.minute;

import com.elveza.stock.bean.Stock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's settings of the minute chart: the call auction shown or not, the main-chart
 * indicator, how many sub-charts, and the sub-chart indicators of each kind of stock.
 */
public class MinuteConfigData {

    /** Sub-chart indicators of A-shares. */
    static final String[] HS_QUOTAS = {"成交量", "买卖力道", "买卖差", "散户线", "主力意愿", "分时DDX", "分时博弈", "量比"};
    /** Sub-chart indicators of the other markets. */
    static final String[] OTHER_QUOTAS = {"成交量", "成交额", "跳动量", "量比"};

    private boolean beforeOpenOn = true;
    private String mainQuota = "无";
    private int quotaNum = 1;
    private final Map<String, QuotaConfigData> quotaConfigs = new LinkedHashMap<>();

    public boolean isBeforeOpenOn() {
        return beforeOpenOn;
    }

    public void setBeforeOpenOn(boolean beforeOpenOn) {
        this.beforeOpenOn = beforeOpenOn;
    }

    public String getMainQuota() {
        return mainQuota;
    }

    public void setMainQuota(String mainQuota) {
        this.mainQuota = mainQuota;
    }

    public int getQuotaNum() {
        return quotaNum;
    }

    public void setQuotaNum(int quotaNum) {
        this.quotaNum = quotaNum;
    }

    /**
     * A null stock counts as hs. The HK and US checks come first, so an HK stock is hk even if
     * isToWindowsServer also holds.
     */
    private static String kindOf(Stock stock) {
        if (stock == null) {
            return "hs";
        }
        if (stock.isGangGu()) {
            return "hk";
        }
        if (stock.isUSA()) {
            return "us";
        }
        return stock.isToWindowsServer() ? "other" : "hs";
    }

    /** The indicators of the stock's kind, made with the defaults the first time. */
    public QuotaConfigData getQuotaConfigDataByStock(Stock stock) {
        String kind = kindOf(stock);
        QuotaConfigData config = quotaConfigs.get(kind);
        if (config == null) {
            // Boards and index stocks start their first sub-chart on 成交额; all others start on 成交量.
            boolean amount = stock != null && (stock.isBankuai() || stock.isDaPan());
            // Only the first stock asked for in a kind sets this default, because the config is
            // then kept for that kind; a board asked for first gives 成交额 to every hs stock.
            config = new QuotaConfigData("hs".equals(kind) ? HS_QUOTAS : OTHER_QUOTAS, amount ? "成交额" : "成交量");
            quotaConfigs.put(kind, config);
        }
        return config;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject().put("beforeOpenOn", beforeOpenOn).put("mainQuota", mainQuota)
                    .put("quotaNum", quotaNum);
            JSONObject kinds = new JSONObject();
            for (Map.Entry<String, QuotaConfigData> entry : quotaConfigs.entrySet()) {
                kinds.put(entry.getKey(), entry.getValue().toJson());
            }
            return json.put("quotas", kinds).toString();
        } catch (JSONException e) {
            // A JSON error gives "{}", which fromJson reads back as all defaults.
            return "{}";
        }
    }

    /** The settings saved by {@link #toJson()}; the defaults where none were saved. */
    public static MinuteConfigData fromJson(String text) {
        MinuteConfigData data = new MinuteConfigData();
        if (text == null) {
            return data;
        }
        try {
            JSONObject json = new JSONObject(text);
            data.beforeOpenOn = json.optBoolean("beforeOpenOn", true);
            data.mainQuota = json.optString("mainQuota", "无");
            data.quotaNum = json.optInt("quotaNum", 1);
            JSONObject kinds = json.optJSONObject("quotas");
            if (kinds != null) {
                for (Iterator<String> keys = kinds.keys(); keys.hasNext(); ) {
                    String kind = keys.next();
                    // Rebuilt configs start with 成交量 on sub-chart 0 whatever the stock; a saved
                    // "shown" array replaces that.
                    QuotaConfigData config = new QuotaConfigData("hs".equals(kind) ? HS_QUOTAS : OTHER_QUOTAS, "成交量");
                    config.readJson(kinds.getJSONObject(kind));
                    data.quotaConfigs.put(kind, config);
                }
            }
        } catch (JSONException e) {
            // One malformed part discards the whole text for fresh defaults, not just the bad
            // kind.
            return new MinuteConfigData();
        }
        return data;
    }
}
