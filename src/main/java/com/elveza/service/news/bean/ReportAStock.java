/*
 * Holds one stock research report as String fields that Gson sets from matching JSON keys.
 * ReportIndustry extends it and adds no fields, so any field added here also appears on industry
 * reports.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class ReportAStock implements Serializable {

    private String id;
    private String title;
    /**
     * The date is read as plain text, and nothing here checks or parses its format.
     */
    private String declaredate;
    private String brokerName;
    /**
     * url_pdf and url_m keep their underscores because Gson binds by field name, so renaming them
     * breaks the mapping.
     */
    private String url_pdf;
    private String content;
    private String url_m;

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

    public String getDeclaredate() {
        return declaredate;
    }

    public void setDeclaredate(String declaredate) {
        this.declaredate = declaredate;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public String getUrl_pdf() {
        return url_pdf;
    }

    public void setUrl_pdf(String url_pdf) {
        this.url_pdf = url_pdf;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl_m() {
        return url_m;
    }

    public void setUrl_m(String url_m) {
        this.url_m = url_m;
    }
}
