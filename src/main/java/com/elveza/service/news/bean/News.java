/*
 * A mutable bean holding one news article: its text fields, flags, image and link lists, and
 * related news and stocks, each reached through a plain get/set pair. It has no logic, checks or
 * defaults beyond Java's own, so every object field is null and every boolean false until set.
 * Lists are held by reference: a setter keeps the caller's list and a getter hands back that same
 * list, so changes made through either side show up in the bean.
 */
package com.elveza.service.news.bean;

import java.util.ArrayList;

public class News {
    /**
     * The leading capital is part of the name, and the accessor pair repeats it as
     * getArt_OriginalTitle and setArt_OriginalTitle.
     */
    private String Art_OriginalTitle;
    /**
     * Stays false unless setAuthor(true) is called; nothing here reads it.
     */
    private boolean author;
    private String body;
    private String description;
    /**
     * Null until setImages is called; the bean creates no empty list on its own.
     */
    private ArrayList<Image> images;
    private boolean iscomment;
    private ArrayList<Link> links;
    private String newsid;
    private String pdfUrl;
    /**
     * The string and the list form of related news are set separately, and nothing in this class
     * derives one from the other or keeps them in step.
     */
    private String relatedNews;
    private ArrayList<RelatedNews> relatedNewsArr;
    private ArrayList<RelatedStock> relatedstocks;
    /**
     * Kept as raw text; the bean does no parsing or format checks.
     */
    private String showtime;
    private String simdigest;
    private String simtitle;
    private String smallimage;
    private String source;
    private String title;
    private String url_w;

    public String getPdfUrl() {
        return this.pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getNewsid() {
        return this.newsid;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public String getUrl_w() {
        return this.url_w;
    }

    public void setUrl_w(String url_w) {
        this.url_w = url_w;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSimtitle() {
        return this.simtitle;
    }

    public void setSimtitle(String simtitle) {
        this.simtitle = simtitle;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSimdigest() {
        return this.simdigest;
    }

    public void setSimdigest(String simdigest) {
        this.simdigest = simdigest;
    }

    public String getSmallimage() {
        return this.smallimage;
    }

    public void setSmallimage(String smallimage) {
        this.smallimage = smallimage;
    }

    /**
     * The accessor name is the boolean "is" prefix added to the field name iscomment, so it reads
     * isIscomment.
     */
    public boolean isIscomment() {
        return this.iscomment;
    }

    public void setIscomment(boolean iscomment) {
        this.iscomment = iscomment;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items changes this bean.
     */
    public ArrayList<Image> getImages() {
        return this.images;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to that list also show in
     * this bean.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public ArrayList<Link> getLinks() {
        return this.links;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isAuthor() {
        return this.author;
    }

    public void setAuthor(boolean author) {
        this.author = author;
    }

    public String getShowtime() {
        return this.showtime;
    }

    public void setShowtime(String showtime) {
        this.showtime = showtime;
    }

    public ArrayList<RelatedStock> getRelatedstocks() {
        return this.relatedstocks;
    }

    public void setRelatedstocks(ArrayList<RelatedStock> relatedstocks) {
        this.relatedstocks = relatedstocks;
    }

    public String getRelatedNews() {
        return this.relatedNews;
    }

    public void setRelatedNews(String relatedNews) {
        this.relatedNews = relatedNews;
    }

    public ArrayList<RelatedNews> getRelatedNewsArr() {
        return this.relatedNewsArr;
    }

    public void setRelatedNewsArr(ArrayList<RelatedNews> relatedNewsArr) {
        this.relatedNewsArr = relatedNewsArr;
    }

    public String getArt_OriginalTitle() {
        return this.Art_OriginalTitle;
    }

    public void setArt_OriginalTitle(String Art_OriginalTitle) {
        this.Art_OriginalTitle = Art_OriginalTitle;
    }
}
