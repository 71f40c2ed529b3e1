/*
 * Carries three string fields with plain accessors and no logic; when Gson fills it, a key missing
 * from the JSON leaves its field null, so readers check each address before using it.
 */
package com.elveza.service.live.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class Banner implements Serializable {

    private String imgUrl;
    private String jumpAppUrl;
    private String jumpWebUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getJumpAppUrl() {
        return jumpAppUrl;
    }

    public void setJumpAppUrl(String jumpAppUrl) {
        this.jumpAppUrl = jumpAppUrl;
    }

    public String getJumpWebUrl() {
        return jumpWebUrl;
    }

    public void setJumpWebUrl(String jumpWebUrl) {
        this.jumpWebUrl = jumpWebUrl;
    }
}
