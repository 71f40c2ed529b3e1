package com.elveza.home.helper;

import com.elveza.home.bean.HomePageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the ad lists of the ad config: each list is read into ads marked with the slot type
 * they show in.
 */
public final class AdDataHelper {

    private AdDataHelper() {
    }

    /** The ads under the key of the section, each marked with the slot type; null when there is none. */
    public static JSONArray getAdArray(JSONObject section, String key, int adType) {
        return section == null ? null : getAdArray(section.optJSONArray(key), adType);
    }

    public static JSONArray getAdArray(JSONArray ads, int adType) {
        if (ads == null) {
            return null;
        }
        JSONArray marked = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            if (ad != null) {
                try {
                    marked.put(new JSONObject(ad.toString()).put("adtype", adType));
                } catch (JSONException e) {
                    // an ad that is no object is left out
                }
            }
        }
        return marked;
    }

    /** Puts the ads in the list in place of its old ones (the list stays as it is without ads). */
    public static void fillAds(List<HomePageData> list, JSONArray ads) {
        if (ads == null) {
            return;
        }
        synchronized (list) {
            list.clear();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.optJSONObject(i);
                HomePageData data = ad == null ? null : HomePageData.parseData(ad.toString(), ad.optInt("adtype"));
                if (data != null) {
                    list.add(data);
                }
            }
        }
    }
}
