package com.elveza.stock.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.util.AppContext;
import com.elveza.stock.bean.StockInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently viewed stocks, newest first, at most 50, kept in the app's preferences: the stock
 * page adds each stock it shows, the recently viewed page lists them.
 */
public class StockListManager {
    static final int MAX_COUNT = 50;
    private static final String PREFS = "recently_viewed_stocks";
    private static final StockListManager instance = new StockListManager();

    private final List<String[]> stocks = new ArrayList<String[]>();
    private boolean loaded;

    public static StockListManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            JSONArray array = new JSONArray(prefs().getString("stocks", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONArray stock = array.getJSONArray(i);
                stocks.add(new String[]{stock.getString(0), stock.getString(1)});
            }
        } catch (Exception e) {
            stocks.clear();
        }
    }

    /**
     * Puts the stock first, removing an earlier entry of the same code; an empty code is ignored.
     */
    public synchronized void add(String codeWithMarket, String name) {
        if (codeWithMarket == null || codeWithMarket.length() == 0) {
            return;
        }
        load();
        for (int i = stocks.size() - 1; i >= 0; i--) {
            if (stocks.get(i)[0].equals(codeWithMarket)) {
                stocks.remove(i);
            }
        }
        stocks.add(0, new String[]{codeWithMarket, name == null ? "" : name});
        while (stocks.size() > MAX_COUNT) {
            stocks.remove(stocks.size() - 1);
        }
        JSONArray array = new JSONArray();
        for (String[] stock : stocks) {
            JSONArray entry = new JSONArray();
            entry.put(stock[0]);
            entry.put(stock[1]);
            array.put(entry);
        }
        prefs().edit().putString("stocks", array.toString()).apply();
    }

    /**
     * A new list of the stocks, newest first, without quotes.
     */
    public synchronized List<StockInfo> getStockList() {
        load();
        List<StockInfo> list = new ArrayList<StockInfo>(stocks.size());
        for (String[] stock : stocks) {
            list.add(new StockInfo(stock[0], stock[1]));
        }
        return list;
    }
}
