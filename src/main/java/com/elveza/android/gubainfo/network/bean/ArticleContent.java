package com.elveza.android.gubainfo.network.bean;

import com.elveza.android.util.JsonUtil;

import java.io.Serializable;

/** The answer with a post's page: rc "1" for success, me the server's message, the post. */
public class ArticleContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rc;
    private String me;
    private ArticleContentPost post;

    /** The answer in the text, or null when it is no such JSON. */
    public static ArticleContent parseData(String json) {
        try {
            return JsonUtil.fromJson(json, ArticleContent.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getRc() {
        return rc == null ? "" : rc;
    }

    public String getMe() {
        return me;
    }

    public ArticleContentPost getPost() {
        return post;
    }
}
