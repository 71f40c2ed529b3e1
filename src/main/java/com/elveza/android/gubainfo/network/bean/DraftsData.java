package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;

/**
 * What a reply or post being written carries: the stock bar code, the text of the replied-to
 * user ("@name"), the replied post's title and text, and the draft's own text when it was kept.
 */
public class DraftsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String atText;
    private String postTitle;
    private String postText;
    private String draftText;
    private long saveTime;
    private long id;
    private int postType;
    private String type;
    private String tid;
    private String huifuid;
    private String text;
    private String imgUrl;
    private String pic;
    private String publishTime;
    private String newsid;
    /** The post a forward refers to. */
    private String yid;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAtText() {
        return atText;
    }

    public void setAtText(String atText) {
        this.atText = atText;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    /** The draft's id in the drafts store; 0 before it was first saved. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** What the draft is: 0 a post, 10 a blog, 11 a reply to a forum item, or a reply kind. */
    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    /** The kind of the item replied to. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The post replied to or forwarded. */
    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /** The reply replied to. */
    public String getHuifuid() {
        return huifuid;
    }

    public void setHuifuid(String huifuid) {
        this.huifuid = huifuid;
    }

    /** What the user wrote. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The picture of a forwarded post. */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /** The pictures added, their paths joined by commas. */
    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /** The news article replied to (its comments are a forum thread). */
    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }
}
