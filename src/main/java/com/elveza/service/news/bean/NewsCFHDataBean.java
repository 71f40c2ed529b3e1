/*
 * One article in NewsCFHListResp's list: code, title, digest, show time, author name, image, and
 * read and comment counts.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsCFHDataBean implements Serializable {

    /**
     * Strings stay null when unset, and nothing here checks them, so artCode or title may be null
     * when read.
     */
    private String artCode;
    private String title;
    private String digest;
    /**
     * showTime is kept as received, with no parsing.
     */
    private String showTime;
    private String authorName;
    /**
     * image is a single String, not the Image bean with its source and sizes.
     */
    private String image;
    /**
     * The counts are ints defaulting to 0, so a missing count reads as 0.
     */
    private int readCount;
    private int commentCount;

    public String getArtCode() {
        return artCode;
    }

    public void setArtCode(String artCode) {
        this.artCode = artCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
