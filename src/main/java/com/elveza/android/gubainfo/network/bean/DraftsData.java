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
}
