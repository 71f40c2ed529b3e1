/*
 * Holds one news item as plain text fields plus a list of attachments, each a link text with a
 * name, read and written only through its getters and setters. Both classes are Serializable, and
 * ArrayList is too, so a whole item with its attachments can be serialized together.
 */
package com.elveza.service.news.thirdmarket.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class SBZhiBoNews implements Serializable {

    private String id;
    private String title;
    private String date;
    private String docreader;
    private String text;
    private String org;
    /**
     * Stays null when the answer has no attach entry, since Gson leaves absent fields unset, so
     * callers must check it before iterating.
     */
    private ArrayList<SBZhiBoNews.Attach> attach;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Lowercase duplicates of getDate and getTitle that read the same fields, so either name gives
     * the same value.
     */
    public String getdate() {
        return date;
    }

    public String gettitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDocreader() {
        return docreader;
    }

    public void setDocreader(String docreader) {
        this.docreader = docreader;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public ArrayList<SBZhiBoNews.Attach> getAttach() {
        return attach;
    }

    public void setAttach(ArrayList<SBZhiBoNews.Attach> attach) {
        this.attach = attach;
    }

    public static class Attach implements Serializable {
        private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
