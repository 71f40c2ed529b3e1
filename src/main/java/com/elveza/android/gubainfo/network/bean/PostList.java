package com.elveza.android.gubainfo.network.bean;

import com.elveza.android.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of a post list: rc 1 for success, me the server's message, re the posts, count all. */
public class PostList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rc;
    private String me;
    private int count;
    private ArrayList<PostArticle> re;

    /** The page in the answer's text, or null when it is no such JSON. */
    public static PostList parseData(String json) {
        try {
            return JsonUtil.fromJson(json, PostList.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getRc() {
        return rc;
    }

    public String getMe() {
        return me;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<PostArticle> getRe() {
        return re;
    }
}
