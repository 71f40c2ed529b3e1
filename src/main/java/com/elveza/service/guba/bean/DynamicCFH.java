package com.elveza.service.guba.bean;

/** An article that a user published on their column: its id, title and time. */
public class DynamicCFH {

    private String article_id;
    private String title;
    private String time;

    public String getArticleId() {
        return article_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
