package com.elveza.sdk.home.cache;

import com.elveza.sdk.home.HomeEvent;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Reads the home page's flow (the reply of "appHome", fresh or cached) and hands it to the home
 * page as event 1200 with key "home_old_flow".
 */
public class HomeCacheLoader {

    private static final HomeCacheLoader instance = new HomeCacheLoader();

    public static HomeCacheLoader getInstance() {
        return instance;
    }

    /** True when the body is a successful flow reply (rc 1); it is then posted. */
    public boolean load(String body, boolean fromCache) {
        try {
            JSONObject flow = new JSONObject(body);
            if (flow.optInt("rc", 0) != 1) {
                return false;
            }
            EventBus.getDefault().post(new HomeEvent().type(1200).success().data(flow).fromCache(fromCache).extra("home_old_flow"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void parse(String body, boolean fromCache) {
        load(body, fromCache);
    }
}
