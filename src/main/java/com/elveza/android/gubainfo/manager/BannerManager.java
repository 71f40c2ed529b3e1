package com.elveza.android.gubainfo.manager;

import android.content.Context;

import com.elveza.android.gubainfo.db.manager.GubaSessionManager;
import com.elveza.android.gubainfo.network.bean.Banner;

/** Keeps the banner rows of the post lists (users to follow, pictures) as last shown, by kind. */
public class BannerManager {

    private static final String KEY = "guba_list_banner_";
    private final GubaSessionManager sessionManager;

    private BannerManager(Context context) {
        sessionManager = new GubaSessionManager(context);
    }

    public static BannerManager getInstance(Context context) {
        return new BannerManager(context);
    }

    public void saveData(Banner banner) {
        if (banner != null) {
            sessionManager.insert(KEY + banner.getBanner_type(), banner);
        }
    }

    /** The banner of the kind as last shown, or null. */
    public Banner getData(int type) {
        return sessionManager.select(KEY + type, Banner.class);
    }
}
