package com.elveza.android.gubainfo.adapter.homepage.dynamic.bean;

/** A "more" row at the end of a section: 1 after the self stocks, 2 at the end of the page. */
public class DynamicTitleMore {

    private final int type;
    private final String text;

    public DynamicTitleMore(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
