package com.elveza.home.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.util.AppContext;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryGridItem;
import com.elveza.my.TradeEntryListItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade menus from the trade configuration file ("menu"): the entry grid and list groups of
 * the A-share, HK connect and credit homes, the holdings pages' entries, the online business
 * grids, the account-opening link, and any entry or link by its key. {@link #sendRequest}
 * fetches the file and keeps it for the next start.
 */
public class TradeConfigManager {

    private static final String PREFS = "trade_menu_config";
    private static TradeConfigManager instance;
    private JSONObject menu = new JSONObject();

    public static synchronized TradeConfigManager getInstance() {
        if (instance == null) {
            instance = new TradeConfigManager();
            try {
                instance.menu = new JSONObject(prefs().getString("menu", "{}"));
            } catch (Exception e) {
                instance.menu = new JSONObject();
            }
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Fetches the trade configuration file in the background; its menus come back by {@link #setConfig}. */
    public void sendRequest() {
        HomeConfig2.getInstance().requestConfig();
    }

    /** Takes the menus of a configuration and keeps them. */
    public synchronized void setConfig(JSONObject menu) {
        if (menu != null) {
            this.menu = menu;
            prefs().edit().putString("menu", menu.toString()).apply();
        }
    }

    /** An entry of the configuration file as a menu entry. */
    public static <T extends TradeEntryCommonItem> T item(JSONObject o, T item) {
        item.setmKey(o.optString("key"));
        item.setmMenuName(o.optString("name"));
        item.setmLinkUrl(o.optString("url"));
        item.setmLinkType(o.optString("type", "native"));
        item.setmLinkNativeVersion(o.optString("nativeVersion"));
        item.setmIsLogin(o.optString("login", "1"));
        item.setmHide(o.optString("hide", "0"));
        item.setmIconUrl(o.optString("icon"));
        item.setmText(o.optString("text"));
        item.setLogevent(o.optString("logevent"));
        return item;
    }

    private synchronized List<TradeEntryGridItem> grid(String name) {
        List<TradeEntryGridItem> items = new ArrayList<TradeEntryGridItem>();
        JSONArray array = menu.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                items.add(item(o, new TradeEntryGridItem()));
            }
        }
        return items;
    }

    private synchronized List<List<TradeEntryListItem>> groups(String name) {
        List<List<TradeEntryListItem>> groups = new ArrayList<List<TradeEntryListItem>>();
        JSONArray array = menu.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONArray group = array.optJSONArray(i);
            List<TradeEntryListItem> items = new ArrayList<TradeEntryListItem>();
            for (int j = 0; group != null && j < group.length(); j++) {
                JSONObject o = group.optJSONObject(j);
                if (o != null) {
                    items.add(item(o, new TradeEntryListItem()));
                }
            }
            groups.add(items);
        }
        return groups;
    }

    /** The A-share home's grid. */
    public List<TradeEntryGridItem> getmTradeMenuList() {
        return grid("grid");
    }

    /** The A-share home's list groups. */
    public List<List<TradeEntryListItem>> getmContentItemList() {
        return groups("list");
    }

    /** The entries of the holdings page. */
    public List<List<TradeEntryListItem>> getmTradeChicangList() {
        return groups("holdings");
    }

    public List<TradeEntryGridItem> getGgtTradeMenuList() {
        return grid("ggtGrid");
    }

    public List<List<TradeEntryListItem>> getGgtContentItemList() {
        return groups("ggtList");
    }

    public List<TradeEntryGridItem> getCreditTradeMenuList() {
        return grid("creditGrid");
    }

    public List<List<TradeEntryListItem>> getCreditContentItemList() {
        return groups("creditList");
    }

    public List<List<TradeEntryListItem>> getCreditChicangList() {
        return groups("creditHoldings");
    }

    /** The online business grid of queries, as the menu parser reads it. */
    public synchronized JSONArray fetchPocketBusinessQueryInfo() {
        return menu.optJSONArray("pocketQuery");
    }

    /** The online business grid of services. */
    public synchronized JSONArray fetchPocketBusinessDealInfo() {
        return menu.optJSONArray("pocketDeal");
    }

    public synchronized JSONArray fetchCreditPocketBusinessQueryInfo() {
        return menu.optJSONArray("creditPocketQuery");
    }

    public synchronized JSONArray fetchCreditPocketBusinessDealInfo() {
        return menu.optJSONArray("creditPocketDeal");
    }

    /** The account-opening link of the menus, or "" when the configuration gives none. */
    public synchronized String fetchListMenuEntryUrl() {
        return menu.optString("openAccountUrl", "");
    }

    /** The credit entry that opens credit trading. */
    public TradeEntryCommonItem fetchCreditPriveldgeItem() {
        return lookUpItem("credit_privilege");
    }

    /** An entry of any menu by its key, or null. */
    public synchronized TradeEntryCommonItem lookUpItem(String key) {
        JSONArray names = menu.names();
        for (int n = 0; names != null && n < names.length(); n++) {
            Object value = menu.opt(names.optString(n));
            TradeEntryCommonItem found = find(value, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TradeEntryCommonItem find(Object value, String key) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            return key.equals(o.optString("key", null)) ? item(o, new TradeEntryCommonItem()) : null;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                TradeEntryCommonItem found = find(array.opt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The link of an entry by its key (or of the "links" table), or "". */
    public synchronized String lookUpLinkUrl(String key) {
        JSONObject links = menu.optJSONObject("links");
        if (links != null && links.has(key)) {
            return links.optString(key);
        }
        TradeEntryCommonItem item = lookUpItem(key);
        return item == null ? "" : item.getmLinkUrl();
    }
}
