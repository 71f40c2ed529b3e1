package com.elveza.android.gubainfo.network.bean;

import com.elveza.android.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

/** A blog post being written (or edited): its post id when edited, title, reply authority, blocks. */
public class BlogPostData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String postid;
    private String title;
    private int replyauthority;
    private ArrayList<BlogPostListData> mList;

    /** The blog as a draft's text. */
    public String toJson() {
        return JsonUtil.toJson(this);
    }

    /** The blog of a draft's text, or null. */
    public static BlogPostData fromJson(String json) {
        try {
            return JsonUtil.fromJson(json, BlogPostData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReplyauthority() {
        return replyauthority;
    }

    public void setReplyauthority(int replyauthority) {
        this.replyauthority = replyauthority;
    }

    public ArrayList<BlogPostListData> getmList() {
        return mList;
    }

    public void setmList(ArrayList<BlogPostListData> mList) {
        this.mList = mList;
    }
}
