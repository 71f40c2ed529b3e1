/*
 * Holds one third-market news record as eight String fields that Gson sets from matching JSON
 * keys. SBNews collects these records in its list.
 */
package com.elveza.service.news.thirdmarket.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class SBNewItem implements Serializable {

    /**
     * The spelling mixes lowercase (newsid, infotype) and camel case (infoCode), and each name
     * must match its JSON key exactly, because Gson binds by field name.
     */
    private String newsid;
    private String infoCode;
    private String infotype;
    /**
     * Kept as text; ordering records by datetime needs parsing first.
     */
    private String datetime;
    private String title;
    private String digest;
    /**
     * text and digest are separate keys, and neither is derived from the other here.
     */
    private String text;
    private String image;

    public String getNewsid() {
        return newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getInfoCode() {
        return infoCode;
    }

    public void setInfoCode(String infoCode) {
        this.infoCode = infoCode;
    }

    public String getInfotype() {
        return infotype;
    }

    public void setInfotype(String infotype) {
        this.infotype = infotype;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
