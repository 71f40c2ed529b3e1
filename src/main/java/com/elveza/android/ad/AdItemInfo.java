package com.elveza.android.ad;

import android.text.TextUtils;
import android.util.Log;

/**
 * One ad as the ad views show it: its picture, title, the link a tap opens and the address that
 * counts the tap. Its exposure is recorded once.
 */
public class AdItemInfo {

    private String id;
    private String position;
    private String title;
    private String imageUrl;
    private String jumpUrl;
    private String clickUrl;
    private boolean exposed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /** True when the ad has neither a picture nor a title to show. */
    public boolean isEmpty() {
        return TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(title);
    }

    /** Records, once, that the ad was shown. */
    public void recordExposure() {
        if (!exposed) {
            exposed = true;
            Log.i("AdItemInfo", "exposure " + position + " " + id);
        }
    }
}
