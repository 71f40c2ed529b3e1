/*
 * Holds one record of this third-market list: four String fields and a list of untyped maps, all
 * set by Gson from matching JSON keys. SBGGYBNews collects these records.
 */
package com.elveza.service.news.thirdmarket.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class SBGGYBItem implements Serializable {

    private String id;
    private String title;
    private String date;
    private String codename;
    /**
     * Gson fills these untyped maps with its default types, so a JSON number comes back as a
     * Double: 600 reads as 600.0. Cast values with that in mind.
     */
    private java.util.List<java.util.Map<String, Object>> secuList;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCodename() {
        return codename;
    }

    public void setCodename(String codename) {
        this.codename = codename;
    }

    public java.util.List<java.util.Map<String, Object>> getSecuList() {
        return secuList;
    }

    public void setSecuList(java.util.List<java.util.Map<String, Object>> secuList) {
        this.secuList = secuList;
    }
}
