/*
 * Holds one pushed news item as five String fields that Gson sets from JSON keys of the same
 * names.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class PushNews implements Serializable {

    /**
     * The lowercase names match the JSON keys exactly, because Gson binds by field name; renaming
     * one to camel case would leave it null after parsing.
     */
    private String newsid;
    private String newstype;
    private String title;
    private String digest;
    /**
     * Kept as text, so ordering by showtime needs parsing first.
     */
    private String showtime;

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
}
