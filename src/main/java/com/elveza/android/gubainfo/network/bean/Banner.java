package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;

/** The banner row that a post list can carry in place of a post: users to follow, or pictures. */
public class Banner implements Serializable {

    private static final long serialVersionUID = 1L;

    private int banner_type;
    private BannerRe banner_re;

    public int getBanner_type() {
        return banner_type;
    }

    public BannerRe getBanner_re() {
        return banner_re;
    }

    public void setBanner_re(BannerRe banner_re) {
        this.banner_re = banner_re;
    }
}
