/*
 * Gson fills the four public fields and order from the named JSON keys. textViewGravity is
 * transient, so it is never read from JSON. It starts as left and vertically centred until
 * setTextViewGrivaty changes it.
 */
package com.elveza.home.bean;

import android.view.Gravity;

import com.google.gson.annotations.SerializedName;

/** One entry of a "+" menu: its title, icon, the link it opens, its place and its log key. */
public class PlusPopWindowConfigItem {

    @SerializedName("title")
    public String mTitle;
    @SerializedName("jumpappurl")
    public String mJumpAppUrl;
    @SerializedName("icon")
    public String mIconUrl;
    @SerializedName("logevent")
    public String mLogEvent;
    /**
     * Private, unlike the other keys, so only getOrder reads it; it is zero when the JSON omits
     * it.
     */
    @SerializedName("order")
    private int order;
    private transient int textViewGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getJumpAppUrl() {
        return mJumpAppUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getLogEvent() {
        return mLogEvent;
    }

    public int getOrder() {
        return order;
    }

    public int getTextViewGrivaty() {
        return textViewGravity;
    }

    public void setTextViewGrivaty(int gravity) {
        this.textViewGravity = gravity;
    }
}
