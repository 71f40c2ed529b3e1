/*
 * One news entry, used in the NewsListResp and NewsSimilarResp lists: id, news type, title,
 * digest, show time, image, source, URL, type and label, all Strings.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsItem implements Serializable {

    /**
     * Every field is a String that stays null when unset; nothing here checks or parses them.
     */
    private String newsid;
    /**
     * newstype and type are two separate fields with their own getters, so setting one leaves the
     * other unchanged.
     */
    private String newstype;
    private String title;
    private String digest;
    /**
     * This is spelled showtime in lower case, while the other beans use showTime; getShowtime
     * follows this spelling.
     */
    private String showtime;
    /**
     * image and url are plain Strings, not the Image or Link beans.
     */
    private String image;
    private String source;
    private String url;
    private String type;
    private String label;

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getNewstype() {
        return newstype;
    }

    public void setNewstype(String newstype) {
        this.newstype = newstype;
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

    public String getShowtime() {
        return showtime;
    }

    public void setShowtime(String showtime) {
        this.showtime = showtime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
