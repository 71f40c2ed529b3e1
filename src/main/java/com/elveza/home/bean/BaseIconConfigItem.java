package com.elveza.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An icon entry from the remote config (the contest and portfolio entries): its title, image,
 * the link it opens, its label and its place.
 */
public class BaseIconConfigItem implements Serializable {

    @SerializedName("title")
    public String mTitle;
    @SerializedName("jumpappurl")
    public String mJumpAppUrl;
    @SerializedName("imageurl")
    public String mImageUrl;
    @SerializedName("label")
    public String mLabel;
    @SerializedName("order")
    private int order;

    public String getTitle() {
        return mTitle;
    }

    public String getJumpAppUrl() {
        return mJumpAppUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getOrder() {
        return order;
    }
}
