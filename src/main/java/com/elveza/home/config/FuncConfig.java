package com.elveza.home.config;

import android.content.Context;

import com.elveza.android.util.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The function entries of the trade login page ("funcs" of the trade configuration's menus) and
 * its ads ("ads").
 */
public class FuncConfig {

    /** An entry: its name, icon and link. */
    public static class FuncItem {
        public String title;
        public String iconUrl;
        public String url;
    }

    private static final FuncConfig INSTANCE = new FuncConfig();

    public static FuncConfig getInstance() {
        return INSTANCE;
    }

    private List<FuncItem> read(String name) {
        List<FuncItem> items = new ArrayList<FuncItem>();
        try {
            JSONObject menu = new JSONObject(AppContext.getContext()
                    .getSharedPreferences("trade_menu_config", Context.MODE_PRIVATE).getString("menu", "{}"));
            JSONArray array = menu.optJSONArray(name);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                FuncItem item = new FuncItem();
                item.title = o.optString("name");
                item.iconUrl = o.optString("icon");
                item.url = o.optString("url");
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /** The function entries from one index up to (not including) another. */
    public List<FuncItem> getFuncItems(int from, int to) {
        List<FuncItem> all = read("funcs");
        return new ArrayList<FuncItem>(all.subList(Math.min(from, all.size()), Math.min(to, all.size())));
    }

    public List<FuncItem> getAdItems() {
        return read("ads");
    }
}
