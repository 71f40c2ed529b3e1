package com.elveza.service.guba.bean;

import com.elveza.android.gubainfo.network.bean.User;

/**
 * A hit of the research report search: a report post (its author, title, stock bar) and, for the
 * reply search, the reply to it (its author and text).
 */
public class Report {

    private String source_post_id;
    private int source_post_type;
    private String source_post_title;
    private String stockbar_name;
    private String publish_time;
    private User post_user;
    private User reply_user;
    private String reply_text;

    public String getSourcePostId() {
        return source_post_id;
    }

    public int getSourcePostType() {
        return source_post_type;
    }

    public String getSourcePostTitle() {
        return source_post_title;
    }

    public String getStockbarName() {
        return stockbar_name;
    }

    public String getPublishTime() {
        return publish_time;
    }

    public User getPostUser() {
        return post_user;
    }

    public User getReplyUser() {
        return reply_user;
    }

    public String getReplyText() {
        return reply_text;
    }
}
