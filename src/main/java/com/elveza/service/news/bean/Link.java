/*
 * A link with three URL strings (url_android, url_m and url_w) plus display text and classs.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class Link implements Serializable {

    /**
     * The three URLs are independent fields; nothing here picks one or falls back to another when
     * one is null.
     */
    private String url_android;
    private String url_m;
    private String url_w;
    private String text;
    /**
     * classs is spelled with three s, and getClasss and setClasss follow that spelling.
     */
    private String classs;

    public String getUrl_android() {
        return url_android;
    }

    public void setUrl_android(String url_android) {
        this.url_android = url_android;
    }

    public String getUrl_m() {
        return url_m;
    }

    public void setUrl_m(String url_m) {
        this.url_m = url_m;
    }

    public String getUrl_w() {
        return url_w;
    }

    public void setUrl_w(String url_w) {
        this.url_w = url_w;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getClasss() {
        return classs;
    }

    public void setClasss(String classs) {
        this.classs = classs;
    }
}
