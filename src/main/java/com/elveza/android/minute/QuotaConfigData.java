/*
 * Keeps one kind's sub-chart indicators. indexList holds their order, indexMap maps each name to
 * its on/off QuotaItemData, and quotaArray maps a sub-chart index to the indicator it shows. The
 * constructor turns every indicator on and puts the given one on sub-chart 0. toJson writes the
 * order, the names switched off and [index, name] pairs, and readJson reads that form back over
 * the defaults.
 */
package com.elveza.android.minute;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sub-chart indicators of one kind of stock: their order, which are on, and which one each
 * sub-chart shows.
 */
public class QuotaConfigData {

    private final List<String> indexList = new ArrayList<>();
    private final Map<String, Object> indexMap = new HashMap<>();
    /**
     * Not final because readJson replaces it, so an array fetched earlier from getQuotaArray does
     * not see the loaded choices.
     */
    private SparseArray<String> quotaArray = new SparseArray<>();

    public QuotaConfigData(String[] names, String firstQuota) {
        for (String name : names) {
            indexList.add(name);
            indexMap.put(name, new QuotaItemData(name, true));
        }
        quotaArray.put(0, firstQuota);
    }

    /** The indicators in the order the user set. */
    public List<String> getIndexList() {
        return indexList;
    }

    /** Each indicator's {@link QuotaItemData}, by name. */
    public Map<String, Object> getIndexMap() {
        return indexMap;
    }

    /** The indicator that each sub-chart shows, by sub-chart. */
    public SparseArray<String> getQuotaArray() {
        return quotaArray;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray order = new JSONArray();
        JSONArray off = new JSONArray();
        for (String name : indexList) {
            order.put(name);
            if (!((QuotaItemData) indexMap.get(name)).isOn) {
                off.put(name);
            }
        }
        JSONArray shown = new JSONArray();
        for (int i = 0; i < quotaArray.size(); i++) {
            shown.put(new JSONArray().put(quotaArray.keyAt(i)).put(quotaArray.valueAt(i)));
        }
        return json.put("order", order).put("off", off).put("shown", shown);
    }

    /** Takes the saved order, switches and choices that still name known indicators. */
    void readJson(JSONObject json) {
        JSONArray order = json.optJSONArray("order");
        if (order != null) {
            List<String> saved = new ArrayList<>();
            for (int i = 0; i < order.length(); i++) {
                // Names that are not among this kind's indicators are dropped.
                if (indexMap.containsKey(order.optString(i))) {
                    saved.add(order.optString(i));
                }
            }
            // Indicators missing from the saved order follow it in their current order; for
            // example, saved [量比, 成交量] over [成交量, 成交额, 跳动量, 量比] gives [量比, 成交量, 成交额, 跳动量].
            for (String name : indexList) {
                if (!saved.contains(name)) {
                    saved.add(name);
                }
            }
            indexList.clear();
            indexList.addAll(saved);
        }
        JSONArray off = json.optJSONArray("off");
        // Only switching off is read: names absent from "off" stay on, and unknown names are
        // skipped.
        for (int i = 0; off != null && i < off.length(); i++) {
            Object item = indexMap.get(off.optString(i));
            if (item != null) {
                ((QuotaItemData) item).isOn = false;
            }
        }
        JSONArray shown = json.optJSONArray("shown");
        if (shown != null) {
            quotaArray = new SparseArray<>();
            for (int i = 0; i < shown.length(); i++) {
                JSONArray pair = shown.optJSONArray(i);
                if (pair != null) {
                    // Pairs are stored as read, with no check of the name against the known
                    // indicators; a missing index becomes 0.
                    quotaArray.put(pair.optInt(0), pair.optString(1));
                }
            }
        }
    }
}
