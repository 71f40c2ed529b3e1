package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;

/** A picture of a banner row and the page it opens. */
public class BannerRePic implements Serializable {

    private static final long serialVersionUID = 1L;

    private String banner_pic_url;
    private String banner_link_url;

    public String getBanner_pic_url() {
        return banner_pic_url;
    }

    public String getBanner_link_url() {
        return banner_link_url;
    }
}
