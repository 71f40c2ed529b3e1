/*
 * Reply for one article: rc and me, a News object, a share URL string, and ReportAStock and
 * ReportIndustry objects.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class NewsContentResp implements Serializable {

    private int rc;
    private String me;
    /**
     * news, reportAStock and reportIndustry are independent references; any of them stays null if
     * unset, and the class does not require any one to be present.
     */
    private News news;
    /**
     * shareUrl is a plain String, not a Link.
     */
    private String shareUrl;
    private ReportAStock reportAStock;
    private ReportIndustry reportIndustry;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getMe() {
        return me;
    }

    public void setMe(String me) {
        this.me = me;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public ReportAStock getReportAStock() {
        return reportAStock;
    }

    public void setReportAStock(ReportAStock reportAStock) {
        this.reportAStock = reportAStock;
    }

    public ReportIndustry getReportIndustry() {
        return reportIndustry;
    }

    public void setReportIndustry(ReportIndustry reportIndustry) {
        this.reportIndustry = reportIndustry;
    }
}
