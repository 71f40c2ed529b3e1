/*
 * Holds the share data of one news item: its id, link, title, digest, a type code, a share count
 * and whether comments are allowed, each with a getter and a setter. The no-argument constructor
 * leaves every field null, 0 or false until setters or a JSON reader fill them.
 */
package com.elveza.android.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsShare implements Serializable {

    public NewsShare() {
    }

    /**
     * The argument order differs from the field order: title comes before url, and gubaType before
     * digest. Callers must therefore pass the values by this position.
     */
    public NewsShare(String newsId, String shareTitle, String shareUrl, String shareGubaType, String shareDigest,
                     int shareCount, boolean canComment) {
        this.newsId = newsId;
        this.shareTitle = shareTitle;
        this.shareUrl = shareUrl;
        this.shareGubaType = shareGubaType;
        this.shareDigest = shareDigest;
        this.shareCount = shareCount;
        this.canComment = canComment;
    }

    private String newsId;
    private String shareUrl;
    private String shareTitle;
    private String shareDigest;
    private String shareGubaType;
    private int shareCount;
    /**
     * Stays false unless set, so a bean made with the no-argument constructor reports that
     * comments are off.
     */
    private boolean canComment;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDigest() {
        return shareDigest;
    }

    public void setShareDigest(String shareDigest) {
        this.shareDigest = shareDigest;
    }

    public String getShareGubaType() {
        return shareGubaType;
    }

    public void setShareGubaType(String shareGubaType) {
        this.shareGubaType = shareGubaType;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }
}
