/*
 * Stores the followed indexes as one comma-joined string of codes under "codes", and the collapsed
 * flag under "collapsed", in a single private preferences file. Reading maps each saved code back
 * to the IndexCodes.ALL entry with that code and keeps the saved order.
 */
package com.elveza.android.stocktable.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.stocktable.bean.IndexCategory;
import com.elveza.android.util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The indexes the user follows on the quote home, in order, and whether their block is collapsed,
 * kept in the app's preferences. By default the first four of IndexCodes.ALL are followed.
 */
public class IndexHelper {
    private static final String PREFS = "concerned_index";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static List<IndexCategory> getConcernedIndexList() {
        String saved = prefs().getString("codes", null);
        List<IndexCategory> list = new ArrayList<>();
        // Null means nothing was ever saved, which gives the first four entries of ALL. An empty
        // string, saved from an empty list, is not null: "".split(",") gives [""], which matches
        // nothing, so the list stays empty.
        if (saved == null) {
            for (int i = 0; i < 4; i++) {
                list.add(IndexCodes.ALL[i]);
            }
            return list;
        }
        // A saved code not found in ALL is dropped, and a code saved twice appears twice.
        for (String code : saved.split(",")) {
            for (IndexCategory category : IndexCodes.ALL) {
                if (category.getCodeWithMarket().equals(code)) {
                    list.add(category);
                }
            }
        }
        return list;
    }

    public static void setConcernedIndexList(List<IndexCategory> list) {
        StringBuilder codes = new StringBuilder();
        for (IndexCategory category : list) {
            // Commas go only between codes, so [SH000001, SZ399001] is saved as SH000001,SZ399001.
            if (codes.length() > 0) {
                codes.append(",");
            }
            codes.append(category.getCodeWithMarket());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit().putString("codes", codes.toString()).apply();
    }

    public static boolean isCollapsed() {
        return prefs().getBoolean("collapsed", false);
    }

    public static void setCollapsed(boolean collapsed) {
        prefs().edit().putBoolean("collapsed", collapsed).apply();
    }
}
