package com.elveza.android.lib.h5.listener;

import org.json.JSONObject;

/** What the app does when a page asks to share, or to sign in with WeChat. */
public interface H5ShareListener {

    void onWxLogin();

    /** Shares to the channels named, comma separated ("weixin,pengyouquan,weibo,qq,message,guba,more" or "all"). */
    void onShareToPlatforms(String channels, String title, String link, String content, String pictureUrl, JSONObject jsonObject);

    void onShareWebPage(String title, String content, String link, String pictureUrl, JSONObject jsonObject);

    void onShareWebPageTimeline(String title, String content, String link, String pictureUrl, JSONObject jsonObject);

    void onShareImage(String title, String content, String link, String imageUrl, JSONObject jsonObject);

    void onShareNone(String pictureUrl, String title, String link, String channels, JSONObject jsonObject);

    void onShareLink(String pictureUrl, String title, String link, String content, JSONObject jsonObject);
}
