package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;

/** A hot post of the discover page: its id, title, bar and reads. */
public class TopPostTitleData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String postId;
    public String postTitle;
    public String stockBarName;
    public String postClickCount;
}
