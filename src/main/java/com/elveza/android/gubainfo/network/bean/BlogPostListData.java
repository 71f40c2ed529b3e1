package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;

/** A block of a blog post being written: its text, or a picture (its file and, once uploaded, its address). */
public class BlogPostListData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text = "";
    private String picPath;
    private String picUrl;

    public boolean isPicture() {
        return picPath != null || picUrl != null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The block's text (empty for a picture). */
    public String getContent() {
        return text;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
