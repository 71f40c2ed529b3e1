package com.elveza.android.gubainfo.adapter.homepage.dynamic.bean;

/**
 * The title of a section of a user's dynamic page, whose "more" goes to the section's tab:
 * 0 recent position, 2 hot posts, 3 Q&A, 4 column articles.
 */
public class DynamicTitle {

    private final int type;
    private final String title;
    private final String more;

    public DynamicTitle(int type, String title, String more) {
        this.type = type;
        this.title = title;
        this.more = more;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMore() {
        return more;
    }
}
