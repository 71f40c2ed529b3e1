package com.elveza.android.gubainfo.model;

import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.util.JsonUtil;

import java.io.Serializable;

/** The answer to writing a post (or a question to a company's board secretary): rc 1 is success, the post made. */
public class GubaInfoResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int rc;
    public String me;
    public PostArticle main_post;

    /** The answer in the text, or null when it is no such JSON. */
    public static GubaInfoResult parse(String json) {
        try {
            return json == null ? null : JsonUtil.fromJson(json, GubaInfoResult.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getMessage() {
        return me;
    }
}
